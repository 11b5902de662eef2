/*
 * Callback that collapses the dropdown by setting the shared expanded state to false.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionExpandFalse(
    private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = false
    }
}
