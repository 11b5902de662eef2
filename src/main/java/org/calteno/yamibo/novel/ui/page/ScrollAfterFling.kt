package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun scrollAfterFling(
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    initialSize: Int,
) {
    // Pager mode gets no scroll-back.
    if (!isVerticalMode) {
        return
    }
    // Wait briefly for new items to be appended, then scroll back up a bit either way
    withTimeoutOrNull(1500L) {
        // A timeout yields null here and execution continues to the scroll.
        awaitItemsAdded(lazyListState, initialSize)
    }
    // Negative moves toward the list start by 800 pixels.
    val distance = -(800f)
    lazyListState.animateScrollBy(
        distance, animationSpec = tween(
            durationMillis = 400, easing = FastOutSlowInEasing
        )
    )
}
