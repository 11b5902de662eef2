/*
 * Chooses the exit animation of the current page based on the route it is going to (targetState),
 * using the same rules as the enter transition. Because it implements the function type, one
 * instance can be passed wherever an exit-transition lambda is expected.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

/**
 * 捕捉切换到 ReaderPage, HistoryPage, MineHistoryPostPage 时 的 exitTransition, 进行动画效果添加
 */
class ExitSlideOrFadeTransition(
    private val enterDuration: Int,
    private val enterEasing: Easing,
    private val topLevelRoutes: List<String>,
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * Order decides overlaps: a target starting with ReaderPage or MineHistoryPostPage slides out
     * by SlideOutOffset even when it is also in topLevelRoutes.
     */
    override operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // HistoryPage must match exactly, and the others only by prefix. A null target route
        // matches nothing and fades out to full transparency over 150 ms.
        return if (
            scope.targetState.destination.route?.startsWith("ReaderPage") == true ||
            scope.targetState.destination.route == "HistoryPage" ||
            scope.targetState.destination.route?.startsWith("MineHistoryPostPage") == true
        ) {
            // 若切换到 ReaderPage, HistoryPage, MineHistoryPostPage
            // 添加横向滑动效果
            slideOutHorizontally(
                animationSpec = tween(
                    durationMillis = enterDuration,
                    delayMillis = 0,
                    easing = enterEasing
                ),
                targetOffsetX = SlideOutOffset
            )
        } else if (
            scope.targetState.destination.route?.startsWith("NativeMangaPage") == true ||
            topLevelRoutes.contains(scope.targetState.destination.route)
        ) {
            // 若切换到 漫画页
            // 或顶层页面
            // 则不添加动画效果
            ExitTransition.None
        } else {
            // 否则
            // 添加淡出动画效果
            fadeOut(
                animationSpec = tween(
                    durationMillis = 150,
                    delayMillis = 0
                ),
                targetAlpha = 0f
            )
        }
    }
}
