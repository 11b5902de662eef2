/*
 * When called, this action sets the shared flag to true so the UI observing it shows the backup
 * dialog.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class ShowBackupDialogAction(private val showBackupDialogState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showBackupDialogState.value = true
    }
}
