/*
 * Chooses the enter animation for a page that is shown again, based on the route of the page being
 * left (initialState). Because it implements the function type, one instance can be passed
 * wherever an enter-transition lambda is expected. It holds only its three constructor values, so
 * it can be reused across calls.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

/**
 * 捕捉从 ReaderPage, HistoryPage, MineHistoryPostPage 返回时 的 enterTransition, 进行动画效果添加
 */
class EnterSlideOrFadeTransition(
    private val exitDuration: Int,
    private val exitEasing: Easing,
    private val topLevelRoutes: List<String>,
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * The checks run top to bottom, so a route beginning with ReaderPage or MineHistoryPostPage
     * slides in even if it is also listed in topLevelRoutes.
     */
    override operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // HistoryPage must match exactly, while the other two are matched by prefix. A null route
        // fails all three tests, is never found in the string list, and gets the 150 ms fade.
        return if (
            scope.initialState.destination.route?.startsWith("ReaderPage") == true ||
            scope.initialState.destination.route == "HistoryPage" ||
            scope.initialState.destination.route?.startsWith("MineHistoryPostPage") == true
        ) {
            // 若从 ReaderPage, HistoryPage, MineHistoryPostPage 返回
            // 添加横向滑动效果
            slideInHorizontally(
                animationSpec = tween(
                    durationMillis = exitDuration,
                    delayMillis = 0,
                    easing = exitEasing
                ),
                initialOffsetX = SlideInOffset
            )
        } else if (
            scope.initialState.destination.route?.startsWith("NativeMangaPage") == true ||
            topLevelRoutes.contains(scope.initialState.destination.route)
        ) {
            // 若从 漫画页
            // 或顶层页面返回
            // 则不添加动画效果
            EnterTransition.None
        } else {
            // 否则
            // 添加淡入动画效果
            fadeIn(
                animationSpec = tween(
                    durationMillis = 150,
                    delayMillis = 0
                ),
                initialAlpha = 0f
            )
        }
    }
}
