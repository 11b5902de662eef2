/*
 * Draws the confirm label at 15 sp in the theme's error color, so it stands apart from the plainer
 * cancel and restart labels, for a row-scoped content slot.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class MinePageConfirmText(private val strings: AppStrings) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The color is read from MaterialTheme during composition, so it follows the current color
        // scheme.
        Text(strings.confirm, color = MaterialTheme.colorScheme.error, fontSize = 15.sp)
    }
}
