/*
 * A stateless selector that returns the status bar colour from the given ThemeColors.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

internal object StatusBarColor : (ThemeColors) -> Color {
    override fun invoke(darkThemeColor: ThemeColors): Color =
        darkThemeColor.statusBar
}
