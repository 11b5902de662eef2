/*
 * Shows toast messages from YamiboToast.events at the bottom of the screen, one at a time. A new
 * message replaces the one on screen at once, without queueing. A timed message clears itself
 * after its duration. A message with duration Long.MAX_VALUE stays until a dismiss event with the
 * same ownerKey arrives or another message replaces it.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.delay

/** One message for [YamiboToastHost]; a [dismiss] event removes the persistent toast of [ownerKey]. */
data class ToastEvent(
    val id: Long,
    val message: String,
    val durationMillis: Long,
    val ownerKey: String? = null,
    val dismiss: Boolean = false,
)

/**
 * Shows [YamiboToast]'s messages one at a time above the page.
 */
@Composable
fun YamiboToastHost(modifier: Modifier = Modifier) {
    var current by remember { mutableStateOf<ToastEvent?>(null) }
    /**
     * The Unit key starts the collection once and keeps it running for as long as the host stays
     * in composition.
     */
    LaunchedEffect(Unit) {
        YamiboToast.events.collect { event ->
            if (event.dismiss) {
                // Owner keys must match exactly; a null-keyed dismiss clears only a shown toast
                // whose ownerKey is also null.
                if (current?.ownerKey == event.ownerKey) current = null
            } else {
                current = event
            }
        }
    }
    val shown = current ?: return
    /**
     * Keyed by id, so a new message cancels the old timer: if id 5 has 2000 ms and id 6 arrives at
     * 1000 ms, id 5's wait is dropped and id 6 starts its own.
     */
    LaunchedEffect(shown.id) {
        if (shown.durationMillis == Long.MAX_VALUE) return@LaunchedEffect
        delay(shown.durationMillis)
        // Clears only if the same message is still the current one.
        if (current?.id == shown.id) current = null
    }
    /**
     * The high zIndex draws the toast above sibling content; it is centered 120 dp above the
     * bottom edge.
     */
    Box(modifier = modifier.fillMaxSize().zIndex(100f), contentAlignment = Alignment.BottomCenter) {
        Surface(
            modifier = Modifier.padding(bottom = 120.dp, start = 32.dp, end = 32.dp),
            shape = RoundedCornerShape(18.dp),
            color = Color(0xE6323232),
        ) {
            Text(
                shown.message,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
            )
        }
    }
}
