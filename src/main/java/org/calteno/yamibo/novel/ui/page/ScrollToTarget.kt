/*
 * Scrolls the reader to a global page index, using the lazy list in vertical mode and the pager
 * otherwise. One overload scrolls at once, and the other first waits up to 1500 ms for the page
 * count to be ready.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.withTimeoutOrNull
import org.calteno.yamibo.novel.util.manga.MangaReaderManager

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

/**
 * 等待页面数就绪（最多 1500ms）→ scrollToItem/scrollToPage
 */
internal suspend fun scrollToTarget(
    readerManager: MangaReaderManager,
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    targetGlobalIndex: Int,
    pagerState: PagerState
) {
    // On timeout this returns null and the scroll below still runs, so a slow load cannot hold up
    // the jump.
    withTimeoutOrNull(1500) {
        awaitPagesLoaded(
            isVerticalMode,
            lazyListState,
            pagerState,
            readerManager.flatPages.size
        )
    }

    if (isVerticalMode) {
        lazyListState.scrollToItem(targetGlobalIndex)
    } else {
        pagerState.scrollToPage(targetGlobalIndex)
    }
}
