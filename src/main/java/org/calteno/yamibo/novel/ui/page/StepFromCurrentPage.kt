/*
 * Animates the pager one page backward in right-to-left mode, otherwise one page forward.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.pager.PagerState

internal suspend fun stepFromCurrentPage(isRtl: Boolean, pagerState: PagerState) {
    val targetPage = if (isRtl) {
        pagerState.currentPage - 1
    } else {
        pagerState.currentPage + 1
    }

    // Clamping keeps the pager still at the edges: right-to-left at page 0 targets -1, which
    // becomes 0.
    pagerState.animateScrollToPage(targetPage.coerceIn(0, pagerState.pageCount - 1))
}
