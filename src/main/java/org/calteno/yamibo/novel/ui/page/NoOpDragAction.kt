/*
 * A drag handler of this shape that ignores its pointer change and float.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.input.pointer.PointerInputChange

val NoOpDragAction: (PointerInputChange, Float) -> Unit = { _, _ -> }
