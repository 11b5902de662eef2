/*
 * Function object that maps a ThemeColors value to its statusBar color.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

private object DarkStatusBarColor : (ThemeColors) -> Color {
    override fun invoke(darkThemeColor: ThemeColors): Color = darkThemeColor.statusBar
}
