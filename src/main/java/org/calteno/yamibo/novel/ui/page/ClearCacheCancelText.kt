/*
 * Draws the cancel label at 15 sp as a RowScope composable, so an instance can be passed where a
 * Material3 button's content slot is expected.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.AppStrings

internal class ClearCacheCancelText(
    private val strings: AppStrings
) : @Composable (RowScope) -> Unit {
    /**
     * The scope parameter is never read; it is there only so the class matches the slot's function
     * type.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = strings.cancel,
            fontSize = 15.sp
        )
    }
}
