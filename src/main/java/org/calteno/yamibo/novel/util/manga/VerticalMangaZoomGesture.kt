/*
 * Adds zoom-aware vertical scrolling and touch gestures to a manga view through three layers that
 * share one ZoomPanGestureHandler and one coroutine scope. A nested scroll connection lets a
 * zoomed page take part of each vertical scroll into its own offsetY, both before and after the
 * scrolling child. A raw pointer loop drives pinch zoom, horizontal pan and horizontal fling. It
 * also marks the current gesture as suppressed once fingers pinch or move past touch slop. A
 * second pointerInput runs detectTapGestures and reads that flag, so single and double taps fire
 * only for gestures that were not suppressed.
 */
package org.calteno.yamibo.novel.util.manga

import android.annotation.SuppressLint
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * 仅垂直模式：缩放嵌套滚动
 */
@Suppress("UnnecessaryComposedModifier")
@SuppressLint("ReturnFromAwaitPointerEventScope", "UnnecessaryComposedModifier")
fun Modifier.verticalMangaZoomGesture(
    handler: ZoomPanGestureHandler,
    scope: CoroutineScope,
    onTap: () -> Unit = {},
    enabled: Boolean = true,
): Modifier = this.composed {
    // When disabled, the receiver comes back unchanged, so no nested scroll or pointer handling is
    // attached.
    if (!enabled) return@composed this

    // Captured here because flingX needs a Density and runs outside composition.
    val density = LocalDensity.current

    // --- NestedScrollConnection ---
    val verticalConnection = remember(handler) {
        // Kept per handler, so recomposition reuses the same connection instead of attaching a new
        // one.
        object : NestedScrollConnection {
            /**
             * Returns zero when not zoomed, so the child scrolls normally. When zoomed, it reports
             * a damped share of the scroll as consumed. If offsetY is off centre and the rest of
             * the scroll points back toward zero, it also pulls offsetY toward zero.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (!handler.isZoomed()) return Offset.Zero
                val currentScale = handler.scale.value
                // For example, scale 1.2 gives about 0.17, while scale 2 gives 0.5, which is
                // capped to 0.25.
                val dampingFactor = (1f - 1f / currentScale).coerceAtMost(0.25f)
                val consumedByPan = available.y * dampingFactor
                var totalConsumedY = consumedByPan
                val remainingY = available.y - consumedByPan
                val currentOffsetY = handler.offsetY.value

                // The snap back runs only toward centre: a positive offset with an upward
                // remainder, or the mirror case. It is clamped so it stops at zero. For example,
                // offset 30 and available -50 give -30, which leaves the offset at 0.
                if (currentOffsetY > 0.01f && remainingY < 0f) {
                    val canConsumeUp = available.y.coerceAtLeast(-currentOffsetY)
                    scope.launch(start = CoroutineStart.UNDISPATCHED) { handler.offsetY.snapTo(currentOffsetY + canConsumeUp) }
                    // The offset change is divided by scale before it counts as consumed. For
                    // example, -30 at scale 2 adds -15.
                    totalConsumedY += canConsumeUp / currentScale
                } else if (currentOffsetY < -0.01f && remainingY > 0f) {
                    val canConsumeDown = available.y.coerceAtMost(-currentOffsetY)
                    scope.launch(start = CoroutineStart.UNDISPATCHED) { handler.offsetY.snapTo(currentOffsetY + canConsumeDown) }
                    totalConsumedY += canConsumeDown / currentScale
                }
                return Offset(0f, totalConsumedY)
            }

            /**
             * Scroll the child left unused moves offsetY by that amount times scale, clamped to
             * plus or minus maxOffsetY. For example, offset 0, remaining -20, scale 2 and max 100
             * give -40 applied and -20 reported. Changes at or under 0.01 are treated as nothing.
             */
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                if (!handler.isZoomed()) return Offset.Zero
                val remainingY = available.y
                if (kotlin.math.abs(remainingY) > 0.01f) {
                    val currentScale = handler.scale.value
                    val currentOffsetY = handler.offsetY.value
                    val maxY = handler.maxOffsetY()
                    val proposedY = currentOffsetY + remainingY * currentScale
                    val clampedY = proposedY.coerceIn(-maxY, maxY)
                    val consumedY = clampedY - currentOffsetY
                    if (kotlin.math.abs(consumedY) > 0.01f) {
                        scope.launch(start = CoroutineStart.UNDISPATCHED) {
                            handler.offsetY.snapTo(clampedY)
                        }
                        return Offset(0f, consumedY / currentScale)
                    }
                }
                return Offset.Zero
            }
        }
    }

    // --- tapState: shared across both pointerInput blocks within this modifier ---
    val tapState = remember { TapSuppressionState() }

    this.nestedScroll(verticalConnection)
        // --- pointerInput-1: 手势输入协程（pass 0）---
        .pointerInput(Unit) {
            awaitPointerEventScope {
                val velocityTracker = VelocityTracker()
                var isPinching = false
                var totalPanDistance = 0f
                // True means the previous event had no pressed pointers, so the next event with a
                // pressed pointer starts a new gesture.
                var inTap = true

                var lastEvent = awaitPointerEvent(PointerEventPass.Initial)
                while (true) {
                    // 统计按下的指针数量
                    val pressedPointers = lastEvent.changes.filter { it.pressed }

                    // ---- 手势开始：重置拖动距离与点击状态 ----
                    if (inTap && pressedPointers.isNotEmpty()) {
                        // 手势开始时才重置 isSuppressed 与 totalPanDistance
                        tapState.isSuppressed = false
                        // Resetting only at gesture start keeps a suppression set mid-gesture
                        // until the next gesture, so the tap callbacks still see it after release.
                        totalPanDistance = 0f
                    }

                    // 记录速度（用于 Fling）
                    lastEvent.changes.forEach { change ->
                        if (change.pressed && change.positionChanged()) {
                            velocityTracker.addPointerInputChange(change)
                        }
                    }

                    if (pressedPointers.size > 1) {
                        // ----- 双指：进入缩放模式 -----
                        isPinching = true
                        tapState.isSuppressed = true
                        // Tracking is cleared on every two-finger event, so pinch movement never
                        // feeds the velocity used by a later fling.
                        velocityTracker.resetTracking()

                        val zoomDelta = lastEvent.calculateZoom()
                        val panDelta = lastEvent.calculatePan()
                        // Events that change neither zoom nor pan are not consumed and do not call
                        // the handler.
                        if (zoomDelta != 1f || panDelta != Offset.Zero) {
                            // 双指时消耗 positionChanged 事件
                            lastEvent.changes.forEach { change ->
                                if (change.positionChanged()) change.consume()
                            }
                            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                                handler.handlePinchZoom(zoomDelta, panDelta)
                            }
                        }
                    } else if (pressedPointers.size == 1) {
                        // ----- 单指：移动超过阈值后标记拖动（阻断 tap）-----
                        val panDelta = lastEvent.calculatePan()
                        if (panDelta != Offset.Zero) {
                            totalPanDistance += panDelta.getDistance()
                            // The sum is path length, not net displacement, so moving back and
                            // forth also crosses touch slop.
                            if (totalPanDistance > viewConfiguration.touchSlop) {
                                tapState.isSuppressed = true
                            }
                            // One-finger movement here only pans horizontally, and only when
                            // zoomed. Vertical movement is left to nested scrolling.
                            if (handler.isZoomed()) {
                                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                                    handler.handlePanX(panDelta.x)
                                }
                            }
                        }
                    } else if (pressedPointers.isEmpty()) {
                        // ----- 抬起：重置追踪 -----
                        if (handler.isZoomed() && !isPinching) {
                            // Release after a one-finger gesture while zoomed turns the tracked
                            // horizontal velocity into a fling. Release after a pinch lets the
                            // handler decide whether to reset.
                            val velocity = velocityTracker.calculateVelocity()
                            scope.launch { handler.flingX(velocity.x, density) }
                        } else if (isPinching) {
                            scope.launch { handler.maybeResetIfNoZoom() }
                        }
                        velocityTracker.resetTracking()
                        // Cleared on release so the next gesture can fling again even if it
                        // followed a pinch.
                        isPinching = false
                    }

                    inTap = pressedPointers.isEmpty()
                    lastEvent = awaitPointerEvent(PointerEventPass.Initial)
                }
            }
        }
        // --- pointerInput-2: 双击/单击识别（Compose 内置，运行在 pass 1）---
        // 使用独立的 pointerInput，并依据 tapState 判断点击是否已被拖动或缩放抑制
        .pointerInput(Unit) {
            detectTapGestures(
                onDoubleTap = { focalPoint ->
                    // 双击发生前 tapState 的状态已由 pointerInput-1 的 pass 0 写入
                    if (!tapState.isSuppressed) {
                        // The focal point is passed on so the handler can zoom toward or away from
                        // where the double tap landed.
                        scope.launch { handler.doubleTapToggle(focalPoint) }
                    }
                },
                onTap = {
                    // 未被抑制时才触发 onTap
                    if (!tapState.isSuppressed) {
                        onTap()
                    }
                }
            )
        }
}
