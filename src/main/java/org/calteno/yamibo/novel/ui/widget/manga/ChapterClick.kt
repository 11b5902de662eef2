/*
 * Binds one chapter to a click callback, so a no-argument click handler can forward that chapter.
 */
package org.calteno.yamibo.novel.ui.widget.manga

/**
 * 把章节回传到 [onChapterClick]。
 */
internal class ChapterClick(
    private val onChapterClick: (MangaChapter) -> Unit,
    private val chapter: MangaChapter,
) : () -> Unit {
    override fun invoke() {
        onChapterClick(chapter)
    }
}
