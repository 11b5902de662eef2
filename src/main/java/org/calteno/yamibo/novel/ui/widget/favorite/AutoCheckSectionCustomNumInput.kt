/*
 * Text-change handler that stores only the digit characters, capped at three, in the custom number
 * state.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.runtime.MutableState

internal class AutoCheckSectionCustomNumInput(
    private val customNum: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // 只保留数字，最多三位
        customNum.value = value.filter({
            it.isDigit()
        }).take(3)
    }
}
