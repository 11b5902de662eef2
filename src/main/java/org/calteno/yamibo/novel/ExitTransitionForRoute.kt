/*
 * Chooses a screen's exit transition from the route it navigates to. Going to a route that starts
 * with ReaderPage slides it out by a third of its width. Going to one that starts with
 * NativeMangaPage removes it at once, and any other route fades it out.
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
 * The slide uses the enterDuration and enterEasing passed here, while the fade ignores them and
 * always lasts 150 ms.
 */
fun ExitTransitionForRoute(
    enterDuration: Int,
    enterEasing: Easing
): AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    {
        when {
            // A null target route fails the == true check and falls through to the fade. Matching
            // is by prefix only.
            targetState.destination.route?.startsWith("ReaderPage") == true ->
                slideOutHorizontally(tween(enterDuration, easing = enterEasing), ExitSlideOffset)

            targetState.destination.route?.startsWith("NativeMangaPage") == true ->
                ExitTransition.None

            else ->
                fadeOut(tween(150))
        }
    }
