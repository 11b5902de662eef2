/*
 * Jumps the reader to a page without animation, using the list state in vertical mode and the
 * pager otherwise; the mode is read from the view model when the call is made.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal suspend fun scrollReaderToPage(
    readerVM: ReaderVM,
    lazyListState: LazyListState,
    pageIndex: Int,
    pagerState: PagerState
) {
    val readerState = readerVM.uiState.value
    if (readerState.isVerticalMode) lazyListState.scrollToItem(pageIndex)
    else pagerState.scrollToPage(pageIndex)
}
