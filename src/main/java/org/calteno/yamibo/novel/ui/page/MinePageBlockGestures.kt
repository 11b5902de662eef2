package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps and vertical drags so they don't reach the content underneath
internal suspend fun PointerInputScope.blockGestures() {
    // Callable only inside pointerInput, which supplies the PointerInputScope this extension
    // needs.
    detectTapGestures {}
    detectVerticalDragGestures { _, _ -> }
}
