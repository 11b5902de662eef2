/*
 * Returns the same statusBar color as StatusBarColorSelector, so both surfaces always match.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.util.ThemeColors

private object TopSpacerColorSelector : (ThemeColors) -> Color {
    override fun invoke(colors: ThemeColors): Color = colors.statusBar
}
