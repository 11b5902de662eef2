/*
 * Consumes a pending chapter jump: it switches to the chapter's web page if needed, waits for
 * loaded real content and two frames of layout, scrolls the pager or vertical list to the
 * chapter's first block, reports the new position to the view model, then clears the request. Each
 * early return keeps the request, so a later run of the effect can finish it.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.awaitFrame
import org.calteno.yamibo.novel.ui.state.GlobalChapter
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal suspend fun pendingChapterJumpEffect(
    readerVM: ReaderVM,
    hasRealContent: Boolean,
    lazyListState: LazyListState,
    pagerState: PagerState,
    scope: CoroutineScope,
    pendingChapterJump: MutableState<GlobalChapter?>,
    uiState: State<ReaderState>,
) {
    val jump = pendingChapterJump.value ?: return
    if (uiState.value.currentView != jump.webPage) {
        // 目标章节在其他网页时先切换过去，跳转请求保留。
        readerVM.onSetView(jump.webPage)
        return
    }
    // While loading or without real content, the request stays pending.
    if (readerVM.showLoadingScrim || !hasRealContent) {
        return
    }

    // 以章节起始块作为目标索引，并限制在内容范围内。
    val targetIndex = uiState.value.chapterList.getOrNull(jump.orderInPage)?.startIndex ?: 0
    // For example, startIndex 12 with 5 items becomes 4, and an empty list gives 0.
    val safeTargetIndex = targetIndex.coerceIn(0, (uiState.value.htmlList.size - 1).coerceAtLeast(0))

    // 滚动前等待两帧，让内容布局完成。
    awaitFrame()
    awaitFrame()

    if (!uiState.value.isVerticalMode) {
        // If the pager has too few pages, the scroll is skipped but the request is still cleared.
        if (pagerState.pageCount > safeTargetIndex) {
            pagerState.scrollToPage(safeTargetIndex, 0f)
            readerVM.onPageChange(pagerState, scope)
        }
    } else {
        lazyListState.scrollToItem(safeTargetIndex, 0)
        readerVM.onVerticalPageSettled(safeTargetIndex)
    }

    pendingChapterJump.value = null
}
