/*
 * Writes each new text value unchanged into the bookName state, with no trimming.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

private class SetBookName(private val bookName: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        bookName.value = value
    }
}
