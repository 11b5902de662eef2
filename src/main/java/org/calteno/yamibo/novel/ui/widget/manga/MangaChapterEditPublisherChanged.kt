/*
 * Copies each new text from the publisher field into editPublisher, the state the confirm action
 * reads and trims.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 编辑弹窗出版者输入框 onValueChange：同步到 editPublisher state。
 */
internal class MangaChapterEditPublisherChanged(
    private val editPublisher: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        editPublisher.value = text
    }
}
