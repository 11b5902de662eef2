/*
 * Launches the export launcher with BackupUtil's suggested file name as input; the picked Uri, or
 * null, comes back through the launcher's callback.
 */
package org.calteno.yamibo.novel.ui.page

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import org.calteno.yamibo.novel.util.BackupUtil

internal class ExportBackupClick(
    private val exportBackupLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        exportBackupLauncher.launch(BackupUtil.suggestedFileName())
    }
}
