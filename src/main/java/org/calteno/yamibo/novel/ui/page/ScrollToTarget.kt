package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

/**
 * One index serves both list item and pager page, with no animation.
 */
internal suspend fun scrollToTarget(
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    targetGlobal: Int,
    pagerState: PagerState
) {
    if (isVerticalMode) {
        lazyListState.scrollToItem(targetGlobal)
    } else {
        pagerState.scrollToPage(targetGlobal)
    }
}
