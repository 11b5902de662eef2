/*
 * Builds a remembered tap callback that opens the settings panel, but ignores the tap while the
 * reader is exiting.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberVerticalBackgroundClickAction(isExiting: MutableState<Boolean>, showSettings: MutableState<Boolean>): () -> Unit {
    return remember(isExiting) {
        { if (!isExiting.value) showSettings.value = true }
    }
}
