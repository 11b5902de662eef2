/*
 * Callable that hides the image warning by clearing its shared Boolean state.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class HideImageWarningAction(
    private val showImageWarningState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showImageWarningState.value = false
    }
}
