package org.calteno.yamibo.novel.ui.page

/**
 * No-op; pointer changes and deltas at drag end are ignored.
 */
private object DragEndChangeHandler : (androidx.compose.ui.input.pointer.PointerInputChange, Float) -> Unit {
    override fun invoke(p1: androidx.compose.ui.input.pointer.PointerInputChange, p2: Float) {}
}
