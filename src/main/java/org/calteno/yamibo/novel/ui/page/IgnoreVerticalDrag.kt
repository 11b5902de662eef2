/*
 * Shared vertical-drag callback that ignores each pointer change and drag amount.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.input.pointer.PointerInputChange

internal object IgnoreVerticalDrag : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) = Unit
}
