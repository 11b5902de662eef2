/*
 * Callback that moves the given favorite out of the shared item-action target and into the
 * single-delete target; it deletes nothing itself.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite

internal class MarkSingleDeleteAction(
    private val target: Favorite,
    private val itemActionTarget: MutableState<Favorite?>,
    private val singleDeleteTarget: MutableState<Favorite?>
) : () -> Unit {
    override fun invoke() {
        itemActionTarget.value = null
        singleDeleteTarget.value = target
    }
}
