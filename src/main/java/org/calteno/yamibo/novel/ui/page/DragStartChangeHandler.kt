/*
 * A function object with the same signature as DragEndChangeHandler; its body also does nothing.
 */
package org.calteno.yamibo.novel.ui.page

private object DragStartChangeHandler : (
    androidx.compose.ui.input.pointer.PointerInputChange,
    Float
) -> Unit {
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: Float) {}
}
