/*
 * Reads the favorites map in a suspend call, picks the saved page for the original URL, and passes
 * a paged version of the safe URL to startLoading.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

// Resumes at the last viewed page of a favorite, otherwise at page 1.
internal suspend fun loadFavoriteAndStart(
    originalUrl: String,
    safeUrl: String,
    startLoading: (WebView, String) -> Unit,
    webView: WebView
) {
    val favoriteMap = FavoriteUtil.getFavoriteMapSuspend()
    val fav = favoriteMap[originalUrl]
    // The lookup uses originalUrl, but paging uses safeUrl: lastView 5 yields getPagedUrl(safeUrl,
    // 5).
    val page = fav?.lastView ?: 1
    val finalLoadUrl = getPagedUrl(safeUrl, page)

    // startLoading receives the WebView, and Android requires WebView calls on the main thread.
    withContext(Dispatchers.Main) {
        startLoading(webView, finalLoadUrl)
    }
}
