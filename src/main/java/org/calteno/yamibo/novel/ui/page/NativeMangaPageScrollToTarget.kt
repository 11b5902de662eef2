/*
 * Jumps straight to the target without animation.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

/**
 * 滚动到目标页 [targetIndex]。[targetIndex] <= 0 时不滚动。
 */
internal suspend fun scrollToTargetPage(
    targetIndex: Int,
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    pagerState: PagerState,
) {
    // Index 0 returns early, so a request for the first page never scrolls.
    if (targetIndex <= 0) return
    if (isVerticalMode) {
        lazyListState.scrollToItem(targetIndex)
    } else {
        pagerState.scrollToPage(targetIndex)
    }
}
