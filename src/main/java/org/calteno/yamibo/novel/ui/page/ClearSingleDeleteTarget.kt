/*
 * Forgets the favorite chosen for single deletion by setting its shared state to null.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite

internal class ClearSingleDeleteTarget(
    private val singleDeleteTarget: MutableState<Favorite?>,
) : () -> Unit {
    override fun invoke() {
        singleDeleteTarget.value = null
    }
}
