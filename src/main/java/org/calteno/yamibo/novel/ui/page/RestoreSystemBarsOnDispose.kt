/*
 * Used as a dispose result: puts back the saved system bars behavior, then shows the system bars
 * again after a short delay.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class RestoreSystemBarsOnDispose(
    private val windowController: WindowInsetsControllerCompat,
    private val originalBehavior: MutableIntState,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        windowController.systemBarsBehavior = originalBehavior.intValue
        // The show call runs 180 ms later on the view's message queue, after the behavior has been
        // restored, and any exception it throws is ignored.
        view.postDelayed({
            try {
                windowController.show(WindowInsetsCompat.Type.systemBars())
            } catch (e: Exception) {
            }
        }, 180)
    }
}
