/*
 * Dismiss handler that only hides the clear-history dialog, leaving manage mode and history as
 * they are.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class DismissClearDialogAction(
    private val showClearDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearDialog.value = false
    }
}
