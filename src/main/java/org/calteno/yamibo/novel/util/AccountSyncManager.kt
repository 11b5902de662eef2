package org.calteno.yamibo.novel.util

import android.content.Context
import android.webkit.CookieManager
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit

/**
 * Keeps the forum login of the WebViews (CookieManager), the stored cookie and the current uid in
 * step, then checks the daily sign-in of a newly logged-in account.
 */
object AccountSyncManager {
    /** A forum cookie that carries a login. */
    fun isLoggedIn(cookie: String?): Boolean = cookie != null && Regex("""(^|;\s*)\w+_auth=[^;]+""").containsMatchIn(cookie)

    /** The uid that a forum page names for its logged-in visitor, or null. */
    internal fun parseUid(html: String): String? =
        Regex("""discuz_uid\s*=\s*'?(\d+)""").find(html)?.groupValues?.get(1)?.takeIf { it != "0" }

    suspend fun syncCookieAndCheckSign(context: Context, source: String) {
        val manager = CookieManager.getInstance()
        var cookie = manager.getCookie(RequestConfig.BASE_URL).orEmpty()
        val stored = GlobalData.cookieFlow.first()
        if (cookie.isBlank() && isLoggedIn(stored)) {
            // The WebViews lost their cookies (fresh WebView data): give them the stored login.
            stored.split(';').map { it.trim() }.filter { it.isNotEmpty() }
                .forEach { manager.setCookie(RequestConfig.BASE_URL, "$it; path=/") }
            manager.flush()
            cookie = stored
        }
        val changed = cookie != stored
        if (changed) GlobalData.dataStore?.edit { it[GlobalData.COOKIE_KEY] = cookie }
        GlobalData.currentCookie = cookie
        if (!isLoggedIn(cookie)) return

        if (changed || GlobalData.currentUid.isBlank()) {
            runCatching { parseUid(YamiboRetrofit.getText("home.php?mod=space&do=profile&mobile=2")) }
                .getOrNull()?.let { CurrentUserUtil.save(it) }
        }
        // A new login may be an account that has not signed in today.
        if (changed && source == "LOGIN_REDIRECT_INTERCEPT") {
            AutoSignManager.resetQuota()
            if (GlobalData.isAutoSignInEnabled.value) AutoSignManager.checkAndSignIfNeeded(context, SignTrigger.LOGIN)
        }
    }
}
