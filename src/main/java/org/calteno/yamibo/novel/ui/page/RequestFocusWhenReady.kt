/*
 * When the settings panel is open, records the current font size, line height and padding and
 * stops; otherwise makes the host view focusable and moves Compose focus to the given requester.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.android.awaitFrame

import org.calteno.yamibo.novel.ui.state.ReaderState

internal suspend fun requestFocusWhenReady(
    view: View?,
    focusRequester: FocusRequester,
    showSettings: MutableState<Boolean>,
    uiState: State<ReaderState>,
    settingsOnOpen: MutableState<Triple<TextUnit, TextUnit, Dp>?>
) {
    if (showSettings.value) {
        val state = uiState.value
        settingsOnOpen.value = Triple(state.fontSize, state.lineHeight, state.padding)
        return
    }

    view?.isFocusableInTouchMode = true
    view?.requestFocus()
    // Waiting one frame lets the focus target get attached before the request; any exception the
    // request throws is ignored.
    awaitFrame()
    try {
        focusRequester.requestFocus()
    } catch (e: Exception) {
    }
}
