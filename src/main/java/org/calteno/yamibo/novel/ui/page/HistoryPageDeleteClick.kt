/*
 * A click handler object: invoking it launches a coroutine in the given scope that deletes the
 * selected history URLs in one batch and then resets the page state.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.util.history.HistoryUtil

internal class HistoryPageDeleteClick(
    private val scope: CoroutineScope,
    private val selectedUrls: MutableState<Set<String>>,
    private val isManageMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Delete the selected entries, then clear the selection and leave manage mode
        scope.launch {
            // The two resets below run only after batchDelete returns, so if it throws, the
            // selection and manage mode stay as they were.
            HistoryUtil.batchDelete(selectedUrls.value.toList())
            selectedUrls.value = emptySet()
            isManageMode.value = false
        }
    }
}
