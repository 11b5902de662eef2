/*
 * Leaves search mode by emptying the query text and collapsing the search bar, both held in shared
 * state.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class ResetSearch(
    private val searchQuery: MutableState<String>,
    private val isSearchBarExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
        isSearchBarExpanded.value = false
    }
}
