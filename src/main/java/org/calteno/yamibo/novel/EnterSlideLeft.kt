/*
 * Builds a navigation enter transition that slides the incoming screen across the whole container
 * toward the left.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * The duration and easing go into a single tween, and the returned lambda runs inside the
 * transition scope when navigation starts.
 */
fun EnterSlideLeft(
    enterDuration: Int,
    enterEasing: Easing
): AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    {
        slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(enterDuration, easing = enterEasing)
        )
    }
