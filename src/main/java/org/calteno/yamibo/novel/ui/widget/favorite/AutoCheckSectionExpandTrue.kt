/*
 * Callback that opens the dropdown by setting the shared expanded state to true.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionExpandTrue(
    private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = true
    }
}
