package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

/** 深色主题下取主题的 surface 颜色。 */
internal val darkSurfaceColor: ThemeColors.() -> Color = { surface }
