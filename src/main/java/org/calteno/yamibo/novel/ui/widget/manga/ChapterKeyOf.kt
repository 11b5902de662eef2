/*
 * Ignores the index and uses each chapter's own key as its list item key.
 */
package org.calteno.yamibo.novel.ui.widget.manga

/**
 * 列表项 key 提供者：使用章节 key。
 */
internal object ChapterKeyOf : (Int, MangaChapter) -> Any {
    override fun invoke(
        index: Int,
        chapter: MangaChapter,
    ): Any = chapter.key
}
