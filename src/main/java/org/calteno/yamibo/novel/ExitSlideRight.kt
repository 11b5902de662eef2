/*
 * Builds a navigation exit transition that slides the outgoing screen across the whole container
 * toward the right.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * The duration and easing go into a single tween, and the returned lambda runs inside the
 * transition scope when navigation starts.
 */
fun ExitSlideRight(
    exitDuration: Int,
    exitEasing: Easing
): AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    {
        slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(exitDuration, easing = exitEasing)
        )
    }
