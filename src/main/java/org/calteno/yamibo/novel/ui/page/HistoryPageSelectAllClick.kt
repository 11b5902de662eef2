/*
 * Toggles the selection. When allSelected is true it clears the selection; otherwise it replaces
 * it with the URL of every filtered entry.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.HistoryEntry

internal class HistoryPageSelectAllClick(
    private val allSelected: Boolean,
    private val filteredEntries: List<HistoryEntry>,
    private val selectedUrls: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // toSet merges duplicate URLs, so three entries that share one URL give a one-element set.
        selectedUrls.value = if (allSelected) emptySet() else filteredEntries.map { it.url }.toSet()
    }
}
