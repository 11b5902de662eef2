/*
 * Selects the primary color from ThemeColors, as a reusable function object.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.util.ThemeColors

private object PrimaryColor : (ThemeColors) -> Color {
    override fun invoke(colors: ThemeColors): Color = colors.primary
}
