/*
 * Close handler for the reader's drawer and settings panel. It closes an open drawer
 * asynchronously. If settings are showing, it compares the current font size, line height and
 * padding with the snapshot taken when settings opened, saves with the current page index only on
 * a change, then hides settings.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal class ReaderPageDrawerAction(
    private val drawerState: DrawerState,
    private val scope: CoroutineScope,
    private val readerVM: ReaderVM,
    private val showSettingsState: MutableState<Boolean>,
    private val settingsOnOpenState: MutableState<Triple<TextUnit, TextUnit, Dp>?>,
    private val currentPageIndexState: State<Int>
) : () -> Unit {

    override fun invoke() {
        if (drawerState.isOpen) {
            // close() suspends, so it runs in the scope without blocking this call.
            scope.launch { drawerState.close() }
        }
        if (showSettingsState.value) {
            val uiState = readerVM.uiState.value
            val currentSettings = Triple(uiState.fontSize, uiState.lineHeight, uiState.padding)

            // 仅当设置相对打开时有变化才保存
            if (settingsOnOpenState.value != currentSettings) {
                readerVM.saveSettings(currentPageIndexState.value)
            }
            showSettingsState.value = false
        }
    }
}
