/*
 * Hides whatever dialog mineDialog is tracking by setting that shared state to None.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class SetMineDialogNone(
    private val mineDialog: MutableState<MineDialogState>
) : () -> Unit {
    override fun invoke() {
        mineDialog.value = MineDialogState.None
    }
}
