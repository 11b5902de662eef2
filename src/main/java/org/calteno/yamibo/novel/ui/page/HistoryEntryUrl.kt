/*
 * Returns an entry's URL, typed as Any, for use as its identity key.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.HistoryEntry

internal object HistoryEntryUrl : (HistoryEntry) -> Any {
    override fun invoke(entry: HistoryEntry): Any {
        return entry.url
    }
}
