/*
 * Checkbox callback that flips an entry's URL in the shared selection set. The checked argument is
 * ignored; the direction comes from isSelected captured at construction.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.HistoryEntry

internal class HistoryEntrySelectionToggle(
    private val isSelected: Boolean,
    private val entry: HistoryEntry,
    private val selectedUrls: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedUrls.value =
            if (isSelected) selectedUrls.value - entry.url
            else selectedUrls.value + entry.url
    }
}
