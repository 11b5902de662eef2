/*
 * Installs tap detection on a reader page and hands every tap to a PageTapHandler built from the
 * given state. It needs a PointerInputScope receiver and suspends while the detector runs, so it
 * is called from a pointerInput block.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope

/**
 * 阅读页面的点击
 *
 * @param scope 协程作用域
 * @param isExiting 是否退出
 * @param pagerState 阅读页面的 PagerState
 * @param smoothScrollAnimation 翻页时平滑滚动的动画参数
 * @param showSettings 是否显示设置菜单的状态
 */
suspend fun PointerInputScope.detectPageTaps(
    scope: CoroutineScope,
    isExiting: MutableState<Boolean>,
    pagerState: PagerState,
    smoothScrollAnimation: TweenSpec<Float>,
    showSettings: MutableState<Boolean>
) {
    // The handler gets this scope so it reads the touched area's current width at each tap.
    detectTapGestures(
        onTap = PageTapHandler(
            pointerScope = this,
            scope = scope,
            isExiting = isExiting,
            pagerState = pagerState,
            smoothScrollAnimation = smoothScrollAnimation,
            showSettings = showSettings
        )
    )
}
