package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

// Hides the header while the list scrolls and shows it again one second after scrolling stops.
suspend fun fadeHeaderAlpha(
    lazyListState: LazyListState,
    headerAlpha: Animatable<Float, AnimationVector1D>
) {
    if (lazyListState.isScrollInProgress) {
        headerAlpha.animateTo(0f, tween(300))
    } else {
        // The header stays hidden for a full second after scrolling ends, then fades back to
        // opaque over 300 ms.
        delay(1000)
        headerAlpha.animateTo(1f, tween(300))
    }
}
