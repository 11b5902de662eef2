/*
 * Supplies a content type for each chapter row by index, returning null for every index so all
 * rows share one type.
 */
package org.calteno.yamibo.novel.ui.widget.manga

/**
 * `itemsIndexed` 的 contentType：章节项不区分 contentType（统一返回 null）。
 */
class ChapterContentTypeNone(
    private val items: List<MangaChapter>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = null.also { items[index] }
}
