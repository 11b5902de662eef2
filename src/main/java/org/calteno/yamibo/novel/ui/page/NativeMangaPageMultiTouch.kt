/*
 * Suspends on each pointer event and ends only when the enclosing coroutine is cancelled.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * 常驻多指追踪的循环：持续读事件流，把「按下的手指是否多于 1 根」同步进 [isMultiTouch]。
 *
 * 只在值变化时才写入，避免无谓重组。
 */
internal suspend fun AwaitPointerEventScope.trackMultiTouch(isMultiTouch: MutableState<Boolean>) {
    while (true) {
        // The Initial pass reaches this handler before child handlers, so the finger count is
        // taken before any child consumes the event.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val down = event.changes.count { it.pressed }
        val next = down > 1
        if (isMultiTouch.value != next) isMultiTouch.value = next
    }
}
