/*
 * Replays a saved reader position carried by a ReaderReturnBridge jump. Once real content is
 * present, it moves to the jump's web page, waits two frames, scrolls the pager or vertical list
 * to the saved page index, and syncs the view model. Unlike the chapter jump, it checks content
 * before switching pages and does not wait on the loading scrim.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.awaitFrame
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

internal suspend fun pendingReaderJumpEffect(
    hasRealContent: Boolean,
    readerVM: ReaderVM,
    lazyListState: LazyListState,
    pagerState: PagerState,
    scope: CoroutineScope,
    pendingReaderReturnJump: MutableState<ReaderReturnBridge.ReaderJump?>,
    uiState: State<ReaderState>,
) {
    val jump = pendingReaderReturnJump.value ?: return
    if (!hasRealContent) {
        return
    }

    if (uiState.value.currentView != jump.webPage) {
        // 先切到目标网页视图，跳转请求保留到下一次执行时再消费。
        readerVM.onSetView(jump.webPage)
        return
    }

    val readerState = uiState.value
    // A null page index means 0; for example, index 9 with 3 items is clamped to 2.
    val targetIndex = (jump.readerPageIndex ?: 0).coerceIn(0, (readerState.htmlList.size - 1).coerceAtLeast(0))

    // 滚动前等待两帧，让内容布局完成。
    awaitFrame()
    awaitFrame()

    if (!uiState.value.isVerticalMode) {
        if (pagerState.pageCount > targetIndex) {
            pagerState.scrollToPage(targetIndex, 0f)
            readerVM.onPageChange(pagerState, scope)
        }
    } else {
        lazyListState.scrollToItem(targetIndex, 0)
        readerVM.onVerticalPageSettled(targetIndex)
    }

    // Cleared only after a scroll attempt, so a pending view switch is retried.
    pendingReaderReturnJump.value = null
}
