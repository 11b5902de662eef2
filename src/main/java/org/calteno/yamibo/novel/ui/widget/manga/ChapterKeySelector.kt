/*
 * Adapts a two-argument key function to an index-only one by looking up the chapter at that index
 * in items.
 */
package org.calteno.yamibo.novel.ui.widget.manga

/**
 * `itemsIndexed` 的 key：委托给调用方的 [key] 函数。
 */
class ChapterKeySelector(
    private val key: (Int, MangaChapter) -> Any,
    private val items: List<MangaChapter>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(index, items[index])
}
