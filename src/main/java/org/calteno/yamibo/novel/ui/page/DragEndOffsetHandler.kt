/*
 * A function object that takes an offset and ignores it entirely.
 */
package org.calteno.yamibo.novel.ui.page

private object DragEndOffsetHandler : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(offset: androidx.compose.ui.geometry.Offset) {}
}
