/*
 * Chooses a screen's enter transition from the route being left. Leaving a route that starts with
 * ReaderPage slides the screen in from a third of its width. Leaving one that starts with
 * NativeMangaPage shows it at once, and any other route fades it in.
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
 * The slide uses the exitDuration and exitEasing passed here, while the fade ignores them and
 * always lasts 150 ms.
 */
fun EnterTransitionForRoute(
    exitDuration: Int,
    exitEasing: Easing
): AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    {
        when {
            // A null route fails the == true check and falls through to the fade. Matching is by
            // prefix only.
            initialState.destination.route?.startsWith("ReaderPage") == true ->
                slideInHorizontally(tween(exitDuration, easing = exitEasing), EnterSlideOffset)

            initialState.destination.route?.startsWith("NativeMangaPage") == true ->
                EnterTransition.None

            else ->
                fadeIn(tween(150))
        }
    }
