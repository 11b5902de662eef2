/*
 * Builds one enter animation that ignores the routes: the page grows from half size to full size
 * while fading in from transparent. Both parts share a 300 ms FastOutSlowInEasing tween and are
 * joined with +, so they run together rather than one after the other.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.navigation.NavBackStackEntry

/**
 * scale 和 fade 的 enterTransition
 */
object ScaleAndFadeEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        scaleIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 0,
                easing = FastOutSlowInEasing
            ),
            initialScale = 0.5f
        ) + fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 0,
                easing = FastOutSlowInEasing
            ),
            initialAlpha = 0f
        )
}
