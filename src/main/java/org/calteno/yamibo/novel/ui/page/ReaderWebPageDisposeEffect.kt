/*
 * Runs when the reader web page leaves composition. It restores the system bars and the bottom
 * navigation bar unless navigation is moving to another reader-style screen.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

internal class ReaderWebPageDisposeEffect(
    private val navController: NavController,
    private val activity: Activity?,
    private val bottomNavBarVM: BottomNavBarVM,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        val routeForExit = navController.currentDestination?.route ?: ""
        // A null route counts as "", so with no known destination the bars are restored;
        // NativeMangaPage and ReaderPage routes leave them as they are.
        if (!(routeForExit.startsWith("NativeMangaPage") || routeForExit.startsWith("ReaderPage"))) {
            activity?.window?.let { window ->
                WindowCompat.getInsetsController(window, view)
                    .show(WindowInsetsCompat.Type.systemBars())
            }
            bottomNavBarVM.setBottomNavBarVisibility(true)
        }
    }
}
