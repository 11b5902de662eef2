/*
 * A process-wide toast event bus. show, showPersistent and dismiss each build a ToastEvent with a
 * fresh, rising id and push it without suspending into a shared flow that collectors read through
 * events. Persistent toasts carry an ownerKey, which a later dismiss event repeats to name them.
 */
package org.calteno.yamibo.novel.ui.widget

import android.content.Context
import java.util.concurrent.atomic.AtomicLong
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object YamiboToast {
    private val nextId = AtomicLong()
    /**
     * With replay 0, a collector that subscribes late sees no earlier toasts. With DROP_OLDEST,
     * tryEmit always succeeds and drops the oldest pending event once 16 are buffered.
     */
    private val _events = MutableSharedFlow<ToastEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<ToastEvent> = _events.asSharedFlow()

    const val LENGTH_SHORT = 2_000L

    fun show(
        @Suppress("UNUSED_PARAMETER") context: Context? = null,
        message: String,
        durationMillis: Long = LENGTH_SHORT
    ) {
        val text = message.trim()
        // Blank or whitespace-only messages return before an id is taken.
        if (text.isEmpty()) return
        // The duration has a floor of 800 ms, so 300 becomes 800, while the default 2000 is kept.
        _events.tryEmit(
            ToastEvent(
                id = nextId.incrementAndGet(),
                message = text,
                durationMillis = durationMillis.coerceAtLeast(800L)
            )
        )
    }

    /**
     * Uses Long.MAX_VALUE as the duration and tags the event with ownerKey, the same key dismiss
     * sends.
     */
    fun showPersistent(ownerKey: String, message: String) {
        val text = message.trim()
        if (text.isEmpty()) return
        _events.tryEmit(
            ToastEvent(
                id = nextId.incrementAndGet(),
                message = text,
                durationMillis = Long.MAX_VALUE,
                ownerKey = ownerKey
            )
        )
    }

    /**
     * Skips the blank check, because this event always carries an empty message and is marked by
     * dismiss = true.
     */
    fun dismiss(ownerKey: String) {
        _events.tryEmit(
            ToastEvent(
                id = nextId.incrementAndGet(),
                message = "",
                durationMillis = 0L,
                ownerKey = ownerKey,
                dismiss = true
            )
        )
    }
}
