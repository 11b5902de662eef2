package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Gestures are detected with no-op handlers, so taps and vertical drags trigger nothing here.
 */
internal suspend fun PointerInputScope.detectMangaGestures() = coroutineScope {
    // 接收点击与竖向拖动手势，但不做任何处理
    // Each detector runs until cancelled, so the two run side by side.
    launch { detectTapGestures(onTap = IgnoreTapOffset) }
    detectVerticalDragGestures(onVerticalDrag = IgnoreVerticalDrag)
}
