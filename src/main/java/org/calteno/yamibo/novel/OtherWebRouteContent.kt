/*
 * Builds the content for a generic web route, showing OtherWebPage for the decoded url argument.
 */
package org.calteno.yamibo.novel

import android.webkit.WebChromeClient
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.net.URLDecoder
import org.calteno.yamibo.novel.ui.page.OtherWebPage

internal fun OtherWebRouteContent(
    navController: NavHostController,
    webChromeClient: WebChromeClient,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val encodedUrl = backStackEntry.arguments?.getString("url")
    if (encodedUrl != null) {
        // When the url argument is missing, nothing is drawn. Otherwise escapes are decoded, e.g.
        // "%20" becomes a space.
        val url = URLDecoder.decode(encodedUrl, "utf-8")
        OtherWebPage(
            url = url,
            navController = navController,
            webChromeClient = webChromeClient,
        )
    }
}
