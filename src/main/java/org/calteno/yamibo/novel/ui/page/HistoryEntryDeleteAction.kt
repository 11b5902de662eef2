/*
 * Deletes one history entry by its URL. It launches HistoryUtil.deleteEntry on the caller's scope,
 * so cancelling that scope cancels the deletion.
 */
package org.calteno.yamibo.novel.ui.page

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.HistoryEntry
import org.calteno.yamibo.novel.util.history.HistoryUtil

internal class HistoryEntryDeleteAction(
    private val scope: CoroutineScope,
    private val entry: HistoryEntry
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            HistoryUtil.deleteEntry(entry.url)
        }
    }
}
