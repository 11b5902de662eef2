/*
 * Applies system bar visibility for the reader and does nothing while exiting or without a window.
 * With settings open, bars are shown at once. Otherwise they are hidden, after an extra wait on
 * first entry. Both paths paint the status bar black and turn the light-status-bar appearance off.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import android.view.Window
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.delay

internal suspend fun systemBarsEffect(
    window: Window?,
    isExitingState: MutableState<Boolean>,
    view: View?,
    showSettingsState: MutableState<Boolean>,
    isFirstEnterState: MutableState<Boolean>,
) {
    if (isExitingState.value) return
    val controller = if (window != null) {
        WindowCompat.getInsetsController(window, view!!)
    } else null ?: return
    if (showSettingsState.value) {
        controller.show(WindowInsetsCompat.Type.systemBars())
        window?.statusBarColor = android.graphics.Color.BLACK
        controller.isAppearanceLightStatusBars = false
        isFirstEnterState.value = false
    } else {
        if (isFirstEnterState.value) {
            delay(180)
            isFirstEnterState.value = false
        }
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // Colour and appearance are reapplied only after this wait.
        delay(220)
        window?.statusBarColor = android.graphics.Color.BLACK
        controller.isAppearanceLightStatusBars = false
    }
}
