/*
 * Copies each new text from the translation group field into editTranslationGroup, which the
 * confirm action later trims and passes on.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 编辑弹窗翻译组输入框 onValueChange：同步到 editTranslationGroup state。
 */
internal class MangaChapterEditGroupChanged(
    private val editTranslationGroup: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        editTranslationGroup.value = text
    }
}
