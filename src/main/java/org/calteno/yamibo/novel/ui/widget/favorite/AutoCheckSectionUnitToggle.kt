/*
 * Handler bound to one fixed isDays value, which it writes into the shared customUnitDays state on
 * each call.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionUnitToggle(
    private val isDays: Boolean,
    private val customUnitDays: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        customUnitDays.value = isDays
    }
}
