/*
 * Supplies list item keys: the page's uniqueId, or the index itself when the index falls outside
 * the snapshot.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.item.MangaPageItem

class PageKeyMapper(private val pagesSnapshot: List<MangaPageItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return pagesSnapshot.getOrNull(index)?.uniqueId ?: index
    }
}
