/*
 * Handles the auto sign-in switch. Every call updates the shared flag and the saved setting. Only
 * turning it on starts a sign-in check, which runs on the IO dispatcher in the caller's scope.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.AutoSignManager
import org.calteno.yamibo.novel.util.SettingsUtil

class AutoSignToggle(
    private val scope: CoroutineScope,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        GlobalData.isAutoSignInEnabled.value = enabled
        SettingsUtil.saveAutoSignInMode(enabled)
        if (enabled) {
            scope.launch(Dispatchers.IO) {
                // The quota is reset before the check, and the check is asked to force a retry of
                // today's sign-in.
                AutoSignManager.resetQuota()
                AutoSignManager.checkAndSignIfNeeded(context, forceRetryTodaySign = true)
            }
        }
    }
}
