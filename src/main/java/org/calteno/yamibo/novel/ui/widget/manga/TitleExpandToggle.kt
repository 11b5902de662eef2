/*
 * Flips the title expanded flag between true and false on each call, without saving it anywhere.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 标题展开/收起：翻转 isTitleExpanded。
 */
internal class TitleExpandToggle(
    private val isTitleExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isTitleExpanded.value = !isTitleExpanded.value
    }
}
