/*
 * Fetches the WebView cookie string for the base URL, or an empty string when none is stored.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.CookieManager
import org.calteno.yamibo.novel.constant.RequestConfig

internal suspend fun loadCookie(): String {
    val cookieManager = CookieManager.getInstance()
    return cookieManager.getCookie(RequestConfig.BASE_URL) ?: ""
}
