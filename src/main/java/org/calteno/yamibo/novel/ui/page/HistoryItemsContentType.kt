/*
 * Turns a per-entry content-type lambda into an index-based function by looking up items[index];
 * out-of-range indexes throw.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.HistoryEntry

class HistoryItemsContentType(
    private val contentType: (HistoryEntry) -> Any?,
    private val items: List<HistoryEntry>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
