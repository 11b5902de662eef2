/*
 * Builds the history page's top bar actions. In manage mode this is a single done button that runs
 * ExitManageAction. Otherwise, and only when the history is non-empty, it shows a manage button
 * and a button that raises showClearDialog.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.bean.HistoryEntry

@Composable
internal fun RowScope.HistoryPageTopBarActions(
    isManageMode: MutableState<Boolean>,
    selectedUrls: MutableState<Set<String>>,
    showClearDialog: MutableState<Boolean>,
    topBarContentColor: Color,
    historyList: State<List<HistoryEntry>>
) {
    if (isManageMode.value) {
        // remember, keyed on the state holders, keeps one handler instance across recompositions
        // and rebuilds it only if different MutableState objects are passed in.
        TextButton(onClick = remember(isManageMode, selectedUrls) { ExitManageAction(isManageMode, selectedUrls) }) {
            DoneButtonText(topBarContentColor)
        }
    } else {
        val list = historyList.value
        // With an empty history neither button appears, so manage mode and the clear dialog cannot
        // be opened from here.
        if (list.isNotEmpty()) {
            IconButton(onClick = remember(isManageMode) { EnterManageAction(isManageMode) }) {
                ManageIcon(topBarContentColor)
            }
            // This lambda only sets the flag and deletes nothing itself.
            IconButton(onClick = { showClearDialog.value = true }) {
                HistoryPageDeleteIcon()
            }
        }
    }
}
