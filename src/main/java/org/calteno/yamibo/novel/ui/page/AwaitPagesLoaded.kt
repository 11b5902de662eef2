/*
 * Suspends until the vertical list or the horizontal pager reports at least expectedSize items,
 * then returns that count, which can be larger than expectedSize.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

/**
 * 等待列表/分页器的项目数达到 expectedSize，返回当时的项目数。
 */
internal suspend fun awaitPagesLoaded(
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    pagerState: PagerState,
    expectedSize: Int
): Int {
    // The block is re-read on every state change; if the count never reaches expectedSize, the
    // call stays suspended until cancelled.
    return snapshotFlow {
        if (isVerticalMode) {
            lazyListState.layoutInfo.totalItemsCount
        } else {
            pagerState.pageCount
        }
    }.first { it >= expectedSize }
}
