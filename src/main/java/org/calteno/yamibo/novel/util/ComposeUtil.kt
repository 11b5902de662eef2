/*
 * Makes the current Activity's status bar transparent and lays content out edge to edge, choosing
 * light or dark status bar icons from the brightness of the given color. After each composition
 * the settings are applied, but only while the lifecycle is at least STARTED. A lifecycle observer
 * also waits 100 ms after every ON_START, shows the system bars again and reapplies the same
 * settings. The observer is replaced whenever the lifecycle owner or the color changes, and it is
 * removed on dispose.
 */
package org.calteno.yamibo.novel.util

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ComposeUtil {
    companion object {
        @Composable
        fun SetStatusBarColor(color: Color) {
            val context = LocalContext.current
            // Returns early, with no effects registered, when the context is not an Activity.
            val activity = context as? Activity ?: return
            val view = LocalView.current
            val window = activity.window
            // Bright colors get dark status bar icons
            val isLightColor =
                (0.299 * color.red + 0.587 * color.green + 0.114 * color.blue) >= 192 / 255.0
            val lifecycleOwner = LocalLifecycleOwner.current
            val safeApply = {
                try {
                    val insetsController = WindowCompat.getInsetsController(window, view)
                    // The threshold is 192/255, about 0.753, of weighted brightness. Pure yellow
                    // scores 0.886, so it gets dark icons. Pure red scores 0.299, so its icons
                    // stay light.
                    insetsController.isAppearanceLightStatusBars = isLightColor
                    window.statusBarColor = android.graphics.Color.TRANSPARENT
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                } catch (e: Exception) {
                    // Failures are only logged, so composition carries on.
                    e.printStackTrace()
                }
            }
            val forceApply = {
                try {
                    val insetsController = WindowCompat.getInsetsController(window, view)

                    // Unlike safeApply, this brings back system bars that were hidden.
                    insetsController.show(WindowInsetsCompat.Type.systemBars())
                    insetsController.isAppearanceLightStatusBars = isLightColor
                    window.statusBarColor = android.graphics.Color.TRANSPARENT
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            SideEffect {
                // Below STARTED nothing is applied here, and the ON_START observer covers that
                // case.
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    safeApply()
                }
            }
            val coroutineScope = rememberCoroutineScope()

            DisposableEffect(lifecycleOwner, color) {
                // Re-applies the bar settings shortly after each start
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        // This scope is cancelled when the composable leaves composition, which
                        // also drops a pending reapply.
                        coroutineScope.launch {
                            delay(100)
                            forceApply()
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    // Without this removal, the observer for an old color would stay registered.
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
        }
    }
}
