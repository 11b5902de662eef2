/*
 * Suspending helper that animates the pager forward by one page and stops at the last page.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

import kotlin.ranges.coerceAtMost

/**
 * 向下翻页
 *
 * @param pagerState 分页器状态
 * @param smoothScrollAnimation 滚动动画
 */
suspend fun scrollToNextPage(
    pagerState: PagerState,
    smoothScrollAnimation: TweenSpec<Float>
) {
    // On page 9 of 10, 9 + 1 is clamped to 9, so the animation re-targets the current page.
    val target = (pagerState.currentPage + 1).coerceAtMost(pagerState.pageCount - 1)
    pagerState.animateScrollToPage(target, animationSpec = smoothScrollAnimation)
}
