/*
 * Closes the edit dialog without calling any edit callback, leaving the edit input states as they
 * are.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState

/**
 * 编辑弹窗"关闭"：关闭编辑弹窗。
 */
internal class MangaChapterEditDismiss(
    private val showEditDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
    }
}
