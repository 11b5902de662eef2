/*
 * Maps a ThemeColors value to its onPrimary color as a reusable function object.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.util.ThemeColors

private object TopBarContentColorSelector : (ThemeColors) -> Color {
    override fun invoke(themeColor: ThemeColors): Color = themeColor.onPrimary
}
