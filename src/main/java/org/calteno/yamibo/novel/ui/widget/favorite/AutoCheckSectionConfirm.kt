/*
 * Confirm handler for the custom interval dialog: it applies the interval if one is present and
 * always closes the dialog.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionConfirm(
    private val normalized: Int?,
    private val onIntervalChange: (Int) -> Unit,
    private val showCustomDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // A null interval skips the callback, and the dialog still closes.
        normalized?.let {
            onIntervalChange(it)
        }
        showCustomDialog.value = false
    }
}
