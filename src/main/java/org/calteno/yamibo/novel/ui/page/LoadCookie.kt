package org.calteno.yamibo.novel.ui.page

import android.webkit.CookieManager

internal suspend fun loadCookie(): String {
    val cookieManager = CookieManager.getInstance()
    // Missing cookies for this host become an empty string, never null.
    val cookieString = cookieManager.getCookie("https://bbs.yamibo.com") ?: ""
    return cookieString
}
