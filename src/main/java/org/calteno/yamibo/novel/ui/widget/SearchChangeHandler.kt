/*
 * Wraps a search text state as a callback that stores each new query.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.runtime.MutableState

private class SearchChangeHandler(private val searchState: MutableState<String>) : (String) -> Unit {
    override fun invoke(search: String) {
        searchState.value = search
    }
}
