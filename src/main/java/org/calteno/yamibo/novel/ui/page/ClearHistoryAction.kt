/*
 * Confirm handler for the clear-history dialog: it starts clearing in the given scope, then closes
 * the dialog and leaves manage mode.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearHistoryAction(
    private val scope: CoroutineScope,
    private val showClearDialog: MutableState<Boolean>,
    private val isManageMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch { clearHistoryData() }
        // These state changes run at once, without waiting for the launched clear to finish.
        showClearDialog.value = false
        isManageMode.value = false
    }
}
