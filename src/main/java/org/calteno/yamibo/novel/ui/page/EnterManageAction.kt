/*
 * Click handler that turns manage mode on and leaves the current selection unchanged.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class EnterManageAction(
    private val isManageMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isManageMode.value = true
    }
}
