package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState

import kotlin.ranges.coerceAtLeast

/**
 * 向上翻页
 *
 * @param pagerState 分页器状态
 * @param smoothScrollAnimation 滚动动画
 */
suspend fun scrollToPreviousPage(
    pagerState: PagerState,
    smoothScrollAnimation: TweenSpec<Float>
) {
    // Clamped at 0, so on the first page the target stays 0 and the animation runs to the current
    // page instead of to page -1.
    val target = (pagerState.currentPage - 1).coerceAtLeast(0)
    pagerState.animateScrollToPage(target, animationSpec = smoothScrollAnimation)
}
