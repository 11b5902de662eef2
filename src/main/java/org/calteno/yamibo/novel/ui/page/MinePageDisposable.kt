/*
 * Runs when the Mine page's effect is disposed. Unless the NavController's current route is a
 * reader page, it shows the system bars again and makes the bottom navigation bar visible.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

class MinePageDisposable(
    private val navController: NavController,
    private val activity: ComponentActivity?,
    private val bottomNavBarVM: BottomNavBarVM,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        val cur = navController.currentDestination
        // A missing destination or route becomes an empty string, which matches neither prefix, so
        // the bars are restored.
        val currentRoute = cur?.route ?: ""
        // Reader pages manage the system bars themselves, so leave them untouched there
        if (!currentRoute.startsWith("NativeMangaPage") && !currentRoute.startsWith("ReaderPage")) {
            activity?.window?.let { window ->
                WindowCompat.getInsetsController(
                    window,
                    view
                ).show(WindowInsetsCompat.Type.systemBars())
            }
            // This still runs when activity is null and the system bar step is skipped.
            bottomNavBarVM.setBottomNavBarVisibility(visible = true)
        }
    }
}
