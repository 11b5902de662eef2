/*
 * A function object that takes a pointer change and drag amount, and ignores both.
 */
package org.calteno.yamibo.novel.ui.page

private object DragEndChangeHandler : (androidx.compose.ui.input.pointer.PointerInputChange, Float) -> Unit {
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: Float) {}
}
