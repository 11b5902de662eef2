/*
 * Renders the sort button text from the ascending state, which AscendingToggle flips, so the label
 * follows each toggle.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 排序按钮文案：按当前 ascending 显示"正序"/"倒序"。
 */
internal class SortOrderLabel(
    private val ascending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Reading the state here makes the label recompose whenever it changes.
        Text(if (ascending.value) "正序" else "倒序")
    }
}
