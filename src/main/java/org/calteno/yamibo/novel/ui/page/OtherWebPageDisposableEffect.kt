/*
 * Restores the app's chrome when a non-reader web page's Compose effect is disposed. Unless
 * navigation is heading to a reader route, it shows the system bars again and makes the bottom
 * navigation bar visible.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

class OtherWebPageDisposableEffect(
    private val navController: NavController,
    private val activity: Activity?,
    private val bottomNavBarVM: BottomNavBarVM,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        val currentRoute = navController.currentDestination?.route.orEmpty()
        // Prefix matching means routes that carry arguments after these names still count as
        // reader pages.
        val isEnteringReader = currentRoute.startsWith("NativeMangaPage")
                || currentRoute.startsWith("ReaderPage")
        if (!isEnteringReader) {
            activity?.window?.let { window ->
                val windowInsetsController =
                    WindowCompat.getInsetsController(window, view)
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
            }
            bottomNavBarVM.setBottomNavBarVisibility(true)
        }
    }
}
