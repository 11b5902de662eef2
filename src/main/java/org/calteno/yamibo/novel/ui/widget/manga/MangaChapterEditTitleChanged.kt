/*
 * Copies each new title text into editTitleText; the confirm action fires its callback only when
 * this is not blank.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 编辑弹窗标题输入框 onValueChange：同步到 editTitleText state。
 */
internal class MangaChapterEditTitleChanged(
    private val editTitleText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        editTitleText.value = text
    }
}
