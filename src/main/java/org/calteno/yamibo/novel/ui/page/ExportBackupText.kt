/*
 * Draws the export-backup label at 15 sp; the RowScope argument is unused and is there only to
 * match the composable slot type.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class ExportBackupText(
    private val strings: AppStrings
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = strings.exportBackup,
            fontSize = 15.sp
        )
    }
}
