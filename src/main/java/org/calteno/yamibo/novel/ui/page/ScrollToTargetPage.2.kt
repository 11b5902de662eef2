package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToTargetPage(isRtl: Boolean, pagerState: PagerState) {
    // Steps from targetPage, so repeated taps mid-animation accumulate; RTL moves forward.
    val targetPage = if (isRtl) {
        (pagerState.targetPage + 1)
    } else {
        (pagerState.targetPage - 1)
    }.coerceIn(0, pagerState.pageCount - 1)
    pagerState.animateScrollToPage(
        targetPage, animationSpec = tween(250)
    )
}
