package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

/** 深色主题下取半透明的 primary 颜色。 */
internal val darkPrimaryDimColor: ThemeColors.() -> Color = { primary.copy(alpha = 0.5f) }
