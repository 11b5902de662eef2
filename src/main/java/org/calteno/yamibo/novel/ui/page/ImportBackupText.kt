/*
 * Draws the import-backup label at 15 sp as a RowScope composable; as in the other label classes
 * here, the scope argument goes unused.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class ImportBackupText(
    private val strings: AppStrings
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = strings.importBackup,
            fontSize = 15.sp
        )
    }
}
