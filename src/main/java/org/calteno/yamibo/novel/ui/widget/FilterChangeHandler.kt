/*
 * Wraps a filter state as a callback that stores each new filter string.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.runtime.MutableState

private class FilterChangeHandler(private val filterState: MutableState<String>) : (String) -> Unit {
    override fun invoke(filter: String) {
        filterState.value = filter
    }
}
