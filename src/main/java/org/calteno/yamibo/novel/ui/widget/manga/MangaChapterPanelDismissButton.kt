/*
 * Holds the same three values as MangaChapterPanelDismiss and forwards them to
 * dismissMangaChapterPanel, so both actions close the panel the same way.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * 关闭目录面板（同 [MangaChapterPanelDismiss]，独立命名）。
 */
internal class MangaChapterPanelDismissButton(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismissMangaChapterPanel(scope, onDismiss, visible)
    }
}
