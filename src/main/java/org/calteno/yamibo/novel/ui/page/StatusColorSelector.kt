/*
 * Picks the status bar color from the theme colors it is given.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.util.ThemeColors

private val StatusColorSelector: (ThemeColors) -> Color = { darkThemeColor -> darkThemeColor.statusBar }
