/*
 * Writes each new text value unchanged into the keyword2 state, with no trimming.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

private class SetKeyword2(private val keyword2: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        keyword2.value = value
    }
}
