/*
 * Builds one exit animation that ignores the routes: the page shrinks to 80% of its size while
 * fading to an alpha of 0.01. The two parts are joined with + and share a 250 ms
 * FastOutSlowInEasing tween, so they start and finish together, 50 ms sooner than
 * ScaleAndFadeEnterTransition.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.navigation.NavBackStackEntry

/**
 * scale 和 fade 的 exitTransition
 */
object ScaleAndFadeExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        scaleOut(
            animationSpec = tween(
                durationMillis = 250,
                delayMillis = 0,
                easing = FastOutSlowInEasing
            ),
            targetScale = 0.8f
        ) + fadeOut(
            animationSpec = tween(
                durationMillis = 250,
                delayMillis = 0,
                easing = FastOutSlowInEasing
            ),
            targetAlpha = 0.01f
        )
}
