/*
 * Draws the cancel label at 15 sp in the default text color, for use as a row-scoped content slot
 * such as a button's.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class MinePageCancelText(private val strings: AppStrings) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(strings.cancel, fontSize = 15.sp)
    }
}
