package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Suspends until the pointer scope is cancelled; every tap does nothing.
 */
internal suspend fun PointerInputScope.detectMangaTapsAlt() {
    detectTapGestures(
        onTap = TapIgnoreAlt
    )
}
