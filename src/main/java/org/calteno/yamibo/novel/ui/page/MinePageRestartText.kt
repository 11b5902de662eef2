/*
 * Draws the restart-now label at 15 sp in the default text color, matching the cancel label's
 * style, for a row-scoped content slot such as a button's.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class MinePageRestartText(private val strings: AppStrings) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(strings.restartNow, fontSize = 15.sp)
    }
}
