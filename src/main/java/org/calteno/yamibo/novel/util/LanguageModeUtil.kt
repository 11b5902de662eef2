package org.calteno.yamibo.novel.util

import android.webkit.CookieManager
import org.calteno.yamibo.novel.constant.RequestConfig

/**
 * The app's language mode: "zh-hans" (simplified) or "zh-hant" (traditional).
 */
object LanguageModeUtil {
    const val SIMPLIFIED = "zh-hans"
    const val TRADITIONAL = "zh-hant"

    /** Name of the forum cookie that selects the forum's script. */
    const val FORUM_LANGUAGE_COOKIE = "yamibo_2132_language"

    fun normalize(mode: String?): String = when (mode?.trim()?.lowercase()) {
        TRADITIONAL, "zh-tw", "zh-hk", "traditional" -> TRADITIONAL
        else -> SIMPLIFIED
    }

    /** The reader's translation mode: 1 converts text to traditional, 0 leaves it. */
    fun readerTranslationMode(mode: String): Int = if (normalize(mode) == TRADITIONAL) 1 else 0

    /** Sets the forum's language cookie, so forum pages follow the app's mode. */
    fun applyForumCookies(mode: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie(RequestConfig.BASE_URL, "$FORUM_LANGUAGE_COOKIE=${normalize(mode)}; path=/")
        cookieManager.flush()
    }
}
