/*
 * When called, this action switches the shared dialog state to the Blocklist dialog.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class BlocklistDialogAction(private val mineDialogState: MutableState<MineDialogState>) :
    () -> Unit {
    override fun invoke() {
        mineDialogState.value = MineDialogState.Blocklist
    }
}
