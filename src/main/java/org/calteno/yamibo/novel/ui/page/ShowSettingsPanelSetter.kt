/*
 * A () -> Unit callback that opens the settings panel by setting its shared flag to true; it never
 * sets the flag back to false.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class ShowSettingsPanelSetter(
    private val showSettingsPanel: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsPanel.value = true
    }
}
