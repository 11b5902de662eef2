/*
 * Builds the content for the manga web route. It reads the encoded addresses, the fast-forward
 * flag and the start page from the back stack entry, then hands them to MangaWebPage. It also
 * floats the bottom navigation bar above that page. The caller supplies the nav controller, the
 * chrome client and the bar's view model, so the returned lambda keeps no state of its own.
 */
package org.calteno.yamibo.novel

import android.webkit.WebChromeClient
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.net.URLDecoder
import org.calteno.yamibo.novel.ui.page.MangaWebPage
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.ui.widget.BottomNavBar

/**
 * Returns a lambda rather than composing directly, so it can be used as destination content. Both
 * addresses are percent-decoded as UTF-8, e.g. "a%2Fb" becomes "a/b". When the entry has no
 * argument bundle, the flag falls back to false and the page falls back to 0.
 */
internal fun MangaWebRouteContent(
    navController: NavHostController,
    webChromeClient: WebChromeClient,
    lockedNavHeight: Dp,
    currentRoute: String?,
    bottomNavBarVM: BottomNavBarVM,
    activeTopLevelRoute: MutableState<String>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val url = URLDecoder.decode(backStackEntry.arguments?.getString("url") ?: "", "utf-8")
    val originalUrl =
        URLDecoder.decode(backStackEntry.arguments?.getString("originalUrl") ?: "", "utf-8")
    val fastForward = backStackEntry.arguments?.getBoolean("fastForward") ?: false
    val initialPage = backStackEntry.arguments?.getInt("initialPage") ?: 0
    Box(modifier = Modifier.fillMaxSize()) {
        // The page is drawn first, so the following Box paints over it.
        MangaWebPage(
            url = url,
            navController = navController,
            webChromeClient = webChromeClient,
            originalUrl = originalUrl,
            fastForward = fastForward,
            initialPage = initialPage,
        )
        // Bottom navigation bar overlaid at the bottom of the page
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = lockedNavHeight)
        ) {
            // Reading activeTopLevelRoute.value here makes a change to that state recompose this
            // content.
            BottomNavBar(
                navController = navController,
                currentRoute = currentRoute,
                vm = bottomNavBarVM,
                activeTopLevelRoute = activeTopLevelRoute.value,
            )
        }
    }
}
