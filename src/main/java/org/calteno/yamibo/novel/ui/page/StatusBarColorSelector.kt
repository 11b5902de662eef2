/*
 * A selector function that returns the statusBar color of the given ThemeColors.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.util.ThemeColors

private object StatusBarColorSelector : (ThemeColors) -> Color {
    override fun invoke(colors: ThemeColors): Color = colors.statusBar
}
