/*
 * Returns a lambda giving the current page total: the lazy list's item count in vertical mode,
 * otherwise the pager's page count.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

private fun pageCountOf(
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    pagerState: PagerState,
) = {
    if (isVerticalMode) {
        lazyListState.layoutInfo.totalItemsCount
    } else {
        pagerState.pageCount
    }
}
