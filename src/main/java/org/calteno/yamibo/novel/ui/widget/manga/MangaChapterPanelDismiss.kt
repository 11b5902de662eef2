/*
 * Wraps dismissMangaChapterPanel as a no-argument action, holding the coroutine scope, dismiss
 * callback and visibility state it passes through unchanged.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * “关闭目录面板”动作。
 */
internal class MangaChapterPanelDismiss(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismissMangaChapterPanel(scope, onDismiss, visible)
    }
}
