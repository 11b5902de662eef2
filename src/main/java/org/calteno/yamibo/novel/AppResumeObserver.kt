/*
 * Lifecycle observer that starts an IO coroutine on each ON_RESUME. The coroutine syncs the cookie
 * every time. It skips sign-in on the first resume and clears isFirstResume there. On later
 * resumes it signs in only if the global auto sign-in setting is on and AutoSignManager reports
 * that a RESUME sign-in is needed.
 */
package org.calteno.yamibo.novel

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.AccountSyncManager
import org.calteno.yamibo.novel.util.AutoSignManager
import org.calteno.yamibo.novel.util.SignTrigger

internal class AppResumeObserver(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val isFirstResume: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_RESUME) return

        coroutineScope.launch(Dispatchers.IO) {
            AccountSyncManager.syncCookieAndCheckSign(context, "APP_RESUME")

            // The first resume follows the launch, which already handles sign-in
            if (isFirstResume.value) {
                isFirstResume.value = false
                return@launch
            }
            if (!GlobalData.isAutoSignInEnabled.value) return@launch

            val trigger = SignTrigger.RESUME
            if (AutoSignManager.needsSignIn(trigger)) {
                // The three-second wait suspends only the launched coroutine, so the lifecycle
                // callback has already returned by then.
                delay(3000)
                AutoSignManager.checkAndSignIfNeeded(context, trigger)
            }
        }
    }
}
