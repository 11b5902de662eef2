/*
 * A function object that accepts an offset and performs no action.
 */
package org.calteno.yamibo.novel.ui.page

private object DragStartOffsetHandler : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {}
}
