/*
 * Turns volume-key presses into page-sized moves through the reader and serves as a key-event
 * callback, returning true when it consumes the event. Volume events are left unconsumed while
 * settings are open or content is loading. A handled press stores its time in the shared
 * lastVolKeyTime. It then launches a scroll in the list or the pager, depending on the reading
 * mode.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.ui.state.ReaderState

class VolumeKeyHandler(
    private val isLoading: Boolean,
    private val scope: CoroutineScope,
    private val showSettings: MutableState<Boolean>,
    private val lastVolKeyTime: MutableLongState,
    private val lazyListState: LazyListState,
    private val pagerState: PagerState,
    private val smoothScrollAnimation: TweenSpec<Float>,
    private val uiState: State<ReaderState>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val isVolDown = event.key == Key.VolumeDown
        val isVolUp = event.key == Key.VolumeUp
        if (!isVolDown && !isVolUp) return false
        if (showSettings.value) return false
        if (isLoading) return false
        // Only the first key-down acts; held-key repeats and key-ups fall through to return false.
        if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount == 0) {
            val currentTime = System.currentTimeMillis()
            // Presses within 200 ms of the last handled one are consumed without scrolling
            if (currentTime - lastVolKeyTime.longValue <= 200L) return true
            lastVolKeyTime.longValue = currentTime
            scope.launch {
                if (uiState.value.isVerticalMode) {
                    val layoutInfo = lazyListState.layoutInfo
                    val visibleItems = layoutInfo.visibleItemsInfo
                    if (visibleItems.isNotEmpty()) {
                        val visibleCount = visibleItems.size
                        // Keep a few items of the previous screen visible after the jump
                        val overlap = 3
                        // With 10 visible items the step is 7; with 4 or fewer it stays at 1, so
                        // each press still moves.
                        val step = (visibleCount - overlap).coerceAtLeast(1)
                        if (isVolDown) {
                            val targetIndex = lazyListState.firstVisibleItemIndex + step
                            // Clamped to the last index of htmlList: first visible 95, step 7 and
                            // 100 items give item 99.
                            lazyListState.animateScrollToItem(targetIndex.coerceAtMost(uiState.value.htmlList.size - 1))
                        } else {
                            val targetIndex = lazyListState.firstVisibleItemIndex - step
                            lazyListState.animateScrollToItem(targetIndex.coerceAtLeast(0))
                        }
                    }
                } else {
                    // Starting from targetPage lets a press during a running animation move on
                    // from the page already being headed to.
                    val nextPage = if (isVolDown) pagerState.targetPage + 1 else pagerState.targetPage - 1
                    // coerceIn stops presses on the first and last pages from moving past the
                    // ends.
                    val clampedPage = nextPage.coerceIn(0, pagerState.pageCount - 1)
                    pagerState.animateScrollToPage(clampedPage, pageOffsetFraction = 0f, animationSpec = smoothScrollAnimation)
                }
            }
            return true
        }
        return false
    }
}
