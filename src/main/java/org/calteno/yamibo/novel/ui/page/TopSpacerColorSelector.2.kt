package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.util.ThemeColors

/**
 * Same statusBar color as the status selector, so the top spacer matches the status bar.
 */
private val TopSpacerColorSelector: (ThemeColors) -> Color = { darkThemeColor -> darkThemeColor.statusBar }
