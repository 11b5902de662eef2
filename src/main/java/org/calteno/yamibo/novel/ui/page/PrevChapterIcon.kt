/*
 * Draws a left-pointing previous-chapter arrow whose tint shows whether a previous chapter exists.
 * Because the icon is auto-mirrored, it flips in right-to-left layouts.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import org.calteno.yamibo.novel.bean.MangaChapterItem

// Previous-chapter arrow, dimmed when there is no previous chapter
internal class PrevChapterIcon(
    private val prevChapter: MangaChapterItem?
) {
    @Composable
    operator fun invoke() {
        val activeColor = MaterialTheme.colorScheme.onSurface
        // Uses the same hue as the theme's onSurface at 35% opacity, so the dimmed color follows
        // theme changes.
        val disabledColor = activeColor.copy(alpha = 0.35f)
        // The second argument is the content description that accessibility services read.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            "上一话",
            tint = if (prevChapter != null) activeColor else disabledColor
        )
    }
}
