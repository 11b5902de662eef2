/*
 * Dismisses the delete confirmation dialog without deleting anything; it only clears the
 * visibility flag.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class HideDeleteConfirmDialog(
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
    }
}
