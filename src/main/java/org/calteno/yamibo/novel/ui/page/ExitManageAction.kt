/*
 * Leaves manage mode and drops every selected URL.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class ExitManageAction(
    private val isManageMode: MutableState<Boolean>,
    private val selectedUrls: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        isManageMode.value = false
        // Entering manage mode again does not clear the selection, so it must be cleared here.
        selectedUrls.value = emptySet()
    }
}
