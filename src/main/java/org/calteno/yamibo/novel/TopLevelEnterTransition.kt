/*
 * Picks the enter animation from the route being left. Coming from a route listed in
 * topLevelRoutes gives no animation, and any other route gives a 150 ms fade-in from transparent.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

/**
 * 捕捉从顶层页面切换而来时 的 enterTransition
 */
class TopLevelEnterTransition(
    private val topLevelRoutes: List<String>,
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        val initialRoute = scope.initialState.destination.route
        // Matching uses exact route strings, so any route not listed verbatim, including a null
        // one, fades in.
        return if (topLevelRoutes.contains(initialRoute)) {
            // 若从顶层页面切换而来
            // 则不添加动画效果
            EnterTransition.None
        } else {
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
