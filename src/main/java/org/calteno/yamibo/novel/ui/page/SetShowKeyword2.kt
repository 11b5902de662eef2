/*
 * Sets showKeyword2 to true; this handler never sets it back to false.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

private class SetShowKeyword2(private val showKeyword2: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showKeyword2.value = true
    }
}
