/*
 * Confirms the edit dialog by passing the trimmed title, translation group and publisher to
 * onTitleEdit, then closing the dialog.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 编辑弹窗"确认"：标题非空时用去除首尾空白后的输入框文本调用 [onTitleEdit]，随后关闭弹窗。
 */
internal class MangaChapterEditConfirm(
    private val onTitleEdit: (String, String, String) -> Unit,
    private val editTitleText: MutableState<String>,
    private val editTranslationGroup: MutableState<String>,
    private val editPublisher: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank title such as "  " skips the callback; blank group or publisher values still
        // pass, trimmed to empty strings.
        if (editTitleText.value.isNotBlank()) {
            onTitleEdit(
                editTitleText.value.trim(),
                editTranslationGroup.value.trim(),
                editPublisher.value.trim()
            )
        }
        // Runs in both branches, so the dialog closes even when the edit is dropped.
        showEditDialog.value = false
    }
}
