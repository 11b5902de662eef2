package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Swallows taps and vertical drags so they don't reach the content underneath
internal suspend fun PointerInputScope.blockGestures() = coroutineScope {
    // Callable only inside pointerInput, which supplies the PointerInputScope this extension
    // needs.
    // Each detector runs until cancelled, so the two run side by side.
    launch { detectTapGestures {} }
    detectVerticalDragGestures { _, _ -> }
}
