/*
 * Exports a backup to the chosen URI, shows a success or failure toast, then clears the working
 * and dialog flags.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.AppStrings
import org.calteno.yamibo.novel.util.BackupUtil

internal class ExportBackupTask(
    private val context: Context,
    private val uri: Uri,
    private val strings: AppStrings,
    private val isBackupWorking: MutableState<Boolean>,
    private val showBackupDialog: MutableState<Boolean>
) {
    suspend fun run() {
        // On failure the error message, or an empty string when it is null, fills the backupFailed
        // format.
        BackupUtil.exportBackup(context, uri)
            .onSuccess { YamiboToast.show(message = strings.backupExported) }
            .onFailure { error ->
                YamiboToast.show(
                    message = String.format(
                        strings.backupFailed,
                        error.message.orEmpty()
                    )
                )
            }
        // Both flags reset after either outcome of the returned result.
        isBackupWorking.value = false
        showBackupDialog.value = false
    }
}
