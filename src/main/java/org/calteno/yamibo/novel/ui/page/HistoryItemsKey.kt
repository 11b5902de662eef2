/*
 * Turns a per-entry key lambda into an index-based function that looks up items[index].
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.HistoryEntry

class HistoryItemsKey(
    private val key: (HistoryEntry) -> Any,
    private val items: List<HistoryEntry>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
