/*
 * Launches the import launcher with the MIME types that a backup file is accepted under.
 */
package org.calteno.yamibo.novel.ui.page

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ImportBackupClick(
    private val importBackupLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) : () -> Unit {
    override fun invoke() {
        // Besides the two zip types, the generic octet-stream type lets files that are not
        // labelled as zip still match.
        importBackupLauncher.launch(
            arrayOf(
                "application/zip",
                "application/x-zip-compressed",
                "application/octet-stream"
            )
        )
    }
}
