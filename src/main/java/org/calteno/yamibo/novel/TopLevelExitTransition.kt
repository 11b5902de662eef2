/*
 * Picks the exit animation from the destination route. Switching to a route listed in
 * topLevelRoutes leaves instantly, and any other target fades out to transparent over 150 ms.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

/**
 * 捕捉切换到顶层页面时 的 exitTransition
 */
class TopLevelExitTransition(
    private val topLevelRoutes: List<String>,
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        val targetRoute = scope.targetState.destination.route
        // Only an exact string in topLevelRoutes skips the fade; a null target route is never
        // found in the list.
        return if (topLevelRoutes.contains(targetRoute)) {
            // 若要切换到顶层页面
            // 则不添加动画效果
            ExitTransition.None
        } else {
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
