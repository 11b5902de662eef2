/*
 * Dismiss handler that closes the custom interval dialog without applying any value.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionDismiss(
    private val showCustomDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showCustomDialog.value = false
    }
}
