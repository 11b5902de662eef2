/*
 * Waits 400 ms, then animates the status bar content color to the target over 500 ms with
 * decelerating easing, about 900 ms in all.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay

internal suspend fun animateStatusBarColor(
    statusBarContentColor: Animatable<Color, AnimationVector4D>,
    targetStatusBarColor: Color
) {
    // If the calling coroutine is cancelled during this wait, the animation never starts.
    delay(400)
    statusBarContentColor.animateTo(
        targetStatusBarColor,
        tween(500, easing = LinearOutSlowInEasing)
    )
}
