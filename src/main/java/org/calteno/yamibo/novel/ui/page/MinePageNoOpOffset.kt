/*
 * A stateless callback that takes an offset and does nothing with it.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.geometry.Offset

private object MinePageNoOpOffset : (Offset) -> Unit {
    override fun invoke(offset: Offset) = Unit
}
