/*
 * Opens the chapter edit dialog, first copying the current title into the input state so the field
 * starts prefilled with it.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 把当前标题预填进编辑输入框并显示编辑弹窗。
 */
internal class ChapterEditOpen(
    private val title: String,
    private val editTitleText: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editTitleText.value = title
        showEditDialog.value = true
    }
}
