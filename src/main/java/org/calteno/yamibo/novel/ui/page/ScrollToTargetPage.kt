/*
 * Holds suspend helpers that move the reader: one jumps the list or the pager to a page, the other
 * steps the pager by one page with a short animation.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToTargetPage(
    index: Int,
    targetPage: Int,
    lazyListState: LazyListState,
    pagerState: PagerState
) {
    // index 为 0 时滚动列表，否则翻到目标页
    if (index == 0) {
        lazyListState.scrollToItem(targetPage)
    } else {
        pagerState.scrollToPage(targetPage)
    }
}

internal suspend fun stepFromTargetPage(isRtl: Boolean, pagerState: PagerState) {
    // Starting from targetPage rather than currentPage lets a tap during an animation step past
    // the page already being animated to; right-to-left adds one, otherwise one is subtracted.
    val targetPage = if (isRtl) {
        (pagerState.targetPage + 1)
    } else {
        (pagerState.targetPage - 1)
    }.coerceIn(0, pagerState.pageCount - 1)
    pagerState.animateScrollToPage(
        targetPage, animationSpec = tween(250)
    )
}
