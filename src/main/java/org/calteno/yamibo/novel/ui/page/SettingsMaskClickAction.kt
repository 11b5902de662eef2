/*
 * Builds a remembered callback for a tap on the settings mask that closes the settings panel,
 * saving settings only when they changed since the panel opened.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.calteno.yamibo.novel.ui.vm.ReaderVM

@Composable
internal fun rememberSettingsMaskClickAction(
    readerVM: ReaderVM,
    settingsOnOpen: MutableState<Triple<TextUnit, TextUnit, Dp>?>,
    currentPageIndex: State<Int>,
    showSettings: MutableState<Boolean>
): () -> Unit {
    return remember(readerVM, settingsOnOpen) {
        {
            val readerState = readerVM.uiState.value
            val currentSettings = Triple(
                readerState.fontSize,
                readerState.lineHeight,
                readerState.padding
            )
            // Compares font size, line height and padding with the snapshot taken when the panel
            // opened; a null snapshot never matches, so settings are saved in that case.
            if (settingsOnOpen.value != currentSettings) {
                readerVM.saveSettings(currentPageIndex.value)
            }
            showSettings.value = false
        }
    }
}
