/*
 * Suspending launch step that waits three seconds. If auto sign-in is enabled and a LAUNCH sign-in
 * is needed, it then runs AutoSignManager's sign-in check.
 */
package org.calteno.yamibo.novel

import android.content.Context

import kotlinx.coroutines.delay

import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.AutoSignManager
import org.calteno.yamibo.novel.util.SignTrigger

suspend fun startupNetworkTask(context: Context) {
        delay(3000)
        if (!GlobalData.isAutoSignInEnabled.value) return

        val trigger = SignTrigger.LAUNCH
        if (AutoSignManager.needsSignIn(trigger)) {
            AutoSignManager.checkAndSignIfNeeded(context, trigger)
        }
    }
