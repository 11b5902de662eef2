/*
 * Runs a manual update check: it closes the dialog, shows a toast, queries the update manager in a
 * coroutine, and routes the result to a toast or to one of two states the caller watches.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.calteno.yamibo.novel.BuildConfig
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.AppStrings
import org.calteno.yamibo.novel.util.AppUpdateCheckResult
import org.calteno.yamibo.novel.util.AppUpdateInfo
import org.calteno.yamibo.novel.util.AppUpdateManager

internal class MineCheckUpdateAction(
    private val strings: AppStrings,
    private val scope: CoroutineScope,
    private val mineDialogState: MutableState<MineDialogState>,
    private val manualUpdateInfoState: MutableState<AppUpdateInfo?>,
    private val manualUpdateFailureState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is dismissed and the toast shown synchronously, before the coroutine starts,
        // so the user gets feedback while the check runs.
        mineDialogState.value = MineDialogState.None
        YamiboToast.show(message = strings.checkingUpdate)
        scope.launch {
            when (val result = AppUpdateManager.checkForUpdate()) {
                // With no update, the format string receives the installed version name as its
                // only argument; the other outcomes are stored in state for the caller to show.
                AppUpdateCheckResult.NoUpdate ->
                    YamiboToast.show(message = String.format(strings.noNewVersion, BuildConfig.VERSION_NAME))
                is AppUpdateCheckResult.UpdateAvailable ->
                    manualUpdateInfoState.value = result.info

                is AppUpdateCheckResult.Failed ->
                    manualUpdateFailureState.value = result.reason
            }
        }
    }
}
