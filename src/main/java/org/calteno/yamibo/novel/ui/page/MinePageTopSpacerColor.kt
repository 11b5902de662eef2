/*
 * Supplies the status bar color from the given theme colors as the top spacer color.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

internal object MinePageTopSpacerColor : Function1<ThemeColors, Color> {
    override fun invoke(darkThemeColor: ThemeColors): Color {
        return darkThemeColor.statusBar
    }
}
