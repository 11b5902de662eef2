/*
 * Vertical mode steps from the first visible item, while horizontal mode steps from the pager's
 * target page. Repeated presses during a pager animation therefore keep advancing past the pending
 * destination instead of starting again from the settled page.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import org.calteno.yamibo.novel.item.MangaPageItem

/**
 * 按音量键翻一页并发起滚动动画。
 *
 * 按 [isVolDown]（true=下一页，false=上一页）算目标索引，clamp 到合法范围，分模式滚：竖向用 `animateScrollToItem`，
 * 横向用 250ms 的 [tween] 执行 `animateScrollToPage`。竖向的范围以 [pagesSnapshot] 的大小为准。
 */
internal suspend fun scrollByOnePage(
    isVerticalMode: Boolean,
    isVolDown: Boolean,
    lazyListState: LazyListState,
    pagesSnapshot: List<MangaPageItem>,
    pagerState: PagerState,
) {
    if (isVerticalMode) {
        val targetIndex = if (isVolDown) {
            lazyListState.firstVisibleItemIndex + 1
        } else {
            lazyListState.firstVisibleItemIndex - 1
        }
        // Example: at item 0, going back gives -1, which is clamped to 0, so the call still
        // animates but stays in place.
        val clamped = targetIndex.coerceIn(0, pagesSnapshot.size - 1)
        lazyListState.animateScrollToItem(clamped)
    } else {
        val targetPage = if (isVolDown) {
            pagerState.targetPage + 1
        } else {
            pagerState.targetPage - 1
        }
        // The pager is bounded by its own `pageCount`, not by the snapshot size.
        val clamped = targetPage.coerceIn(0, pagerState.pageCount - 1)
        pagerState.animateScrollToPage(
            clamped,
            animationSpec = tween(250)
        )
    }
}
