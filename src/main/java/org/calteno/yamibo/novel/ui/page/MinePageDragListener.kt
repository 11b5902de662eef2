package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.input.pointer.PointerInputChange

// Swallows drag events without reacting to them
private object MinePageDragListener : Function2<PointerInputChange, Float, Unit> {
    /**
     * Empty body: neither the change nor dragAmount is read or consumed here.
     */
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
    }
}
