/*
 * Draws the next-chapter arrow, dimmed when there is no next chapter.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import org.calteno.yamibo.novel.bean.MangaChapterItem

@Composable
internal fun NextChapterIcon(nextChapter: MangaChapterItem?) {
    // The icon only shows state and attaches no click handling itself.
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowRight,
        "下一话",
        tint = if (nextChapter != null) {
            MaterialTheme.colorScheme.onSurface
        } else {
            // With no next chapter the tint is the same on-surface colour at 35% alpha, so it
            // stays in the theme but looks disabled.
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
        }
    )
}
