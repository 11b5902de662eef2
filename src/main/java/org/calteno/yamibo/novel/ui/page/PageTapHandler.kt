/*
 * Maps a tap's horizontal position to an action: the left quarter pages back, the right quarter
 * pages forward, and the middle half opens settings. Scrolls are launched in the supplied
 * coroutine scope.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 阅读页面的点击处理器
 */
class PageTapHandler(
    private val pointerScope: PointerInputScope,
    private val scope: CoroutineScope,
    private val isExiting: MutableState<Boolean>,
    private val pagerState: PagerState,
    private val smoothScrollAnimation: TweenSpec<Float>,
    private val showSettings: MutableState<Boolean>
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // Taps are ignored while an exit is in progress.
        if (isExiting.value) return

        val width = pointerScope.size.width
        val x = offset.x

        // With a width of 1080, x below 270 pages back, x above 810 pages forward, and 270 to 810
        // opens settings.
        when {
            x < width * 0.25f -> {
                // Launched because the scroll animation suspends and invoke does not.
                scope.launch {
                    scrollToPreviousPage(pagerState, smoothScrollAnimation)
                }
            }
            x > width * 0.75f -> {
                scope.launch {
                    scrollToNextPage(pagerState, smoothScrollAnimation)
                }
            }
            else -> {
                showSettings.value = true
            }
        }
    }
}
