package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Gestures are detected with no-op handlers, so taps and vertical drags trigger nothing here.
 */
internal suspend fun PointerInputScope.detectMangaGestures() {
    // 接收点击与竖向拖动手势，但不做任何处理
    detectTapGestures(onTap = IgnoreTapOffset)
    detectVerticalDragGestures(onVerticalDrag = IgnoreVerticalDrag)
}
