/*
 * Looks up the favorite's last viewed page, builds that page's address from finalUrl, then starts
 * loading it on the main thread.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

internal suspend fun resolveAndStartLoading(
    url: String,
    finalUrl: String,
    startLoading: (WebView, String) -> Unit,
    readerWebView: WebView
) {
    val safeMap = FavoriteUtil.getFavoriteMapSuspend()
    // Threads that are not favorites, or favorites without lastView, open at page 1.
    val targetPage = safeMap[FavoriteUtil.normalizeUrl(url)]?.lastView ?: 1
    val finalUrlAtPage = getPagedUrl(finalUrl, targetPage)

    withContext(Dispatchers.Main) {
        startLoading(readerWebView, finalUrlAtPage)
    }
}
