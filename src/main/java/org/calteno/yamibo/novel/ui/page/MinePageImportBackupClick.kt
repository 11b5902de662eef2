/*
 * Starts a backup import from the given URI on the caller's coroutine scope and reports the
 * outcome through shared Compose state. A busy flag is raised before the launch and lowered once
 * the import returns. On success a done-dialog flag is set, and on failure a toast is shown. The
 * pending URI is then cleared.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.AppStrings
import org.calteno.yamibo.novel.util.BackupUtil

internal class MinePageImportBackupClick(
    private val scope: CoroutineScope,
    private val isBackupWorking: MutableState<Boolean>,
    private val context: Context,
    private val importUri: Uri,
    private val showImportDoneDialog: MutableState<Boolean>,
    private val strings: AppStrings,
    private val pendingImportUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        // This is set before launching, so the busy state shows at once, even before the coroutine
        // starts.
        isBackupWorking.value = true
        scope.launch {
            val result = BackupUtil.importBackup(context, importUri)
            if (result.isSuccess) showImportDoneDialog.value = true
            // On failure, the failure text is formatted with the exception's message, falling back
            // to a blank message when it has none.
            result.exceptionOrNull()?.let {
                YamiboToast.show(
                    message = strings.backupFailed.format(
                        it.message ?: ""
                    )
                )
            }
            // Both flags are reset after either outcome of the returned result.
            isBackupWorking.value = false
            pendingImportUri.value = null
        }
    }
}
