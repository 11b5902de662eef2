/*
 * Fills a lazy list with one drawer item per chapter, in the order given, labelling each with a
 * number taken from its position and the current sort direction, plus a title cleaned against the
 * manga title.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

internal class MangaChapterListContent(
    private val sorted: List<MangaChapter>,
    private val title: String,
    private val onChapterClick: (MangaChapter) -> Unit,
    private val ascending: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Keys join list position with the chapter's index, so chapters that share an index still
        // get distinct keys.
        listScope.itemsIndexed(
            sorted,
            key = { index, chapter -> "$index-${chapter.index}" }
        ) { index, chapter ->
            // Numbering follows the current sort direction
            val displayIndex = if (ascending.value) index + 1 else sorted.size - index
            // With five chapters sorted descending, position 0 shows number 5 and position 4 shows
            // number 1.
            val chapterNumberLabel = formatChapterNumber(chapter.index, chapter.title, displayIndex)
            val displayChapterTitle = MangaTitleCleaner.getDisplayChapterTitle(chapter.title, title, chapterNumberLabel)
            // The click lambda is rebuilt only when the callback or the chapter changes.
            val onClick = remember(onChapterClick, chapter) { { onChapterClick(chapter) } }

            MangaChapterDrawerItem(chapter, chapterNumberLabel, displayChapterTitle, onClick)
        }
    }
}
