package org.calteno.yamibo.novel.module

import android.webkit.CookieManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.calteno.yamibo.novel.constant.RequestConfig

/**
 * The app's HTTP client for the forum. It shares the WebViews' cookies through [CookieManager],
 * so a login made in a WebView holds for these requests too, and the other way round.
 */
object YamiboRetrofit {
    private object WebViewCookieJar : CookieJar {
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val header = runCatching { CookieManager.getInstance().getCookie(url.toString()) }.getOrNull()
                ?: return emptyList()
            return header.split(';').mapNotNull { Cookie.parse(url, it.trim()) }
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val manager = runCatching { CookieManager.getInstance() }.getOrNull() ?: return
            cookies.forEach { manager.setCookie(url.toString(), it.toString()) }
        }
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(WebViewCookieJar)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** [pathOrUrl] as an absolute URL: a relative path is taken against [RequestConfig.BASE_URL]. */
    fun absolute(pathOrUrl: String): String =
        if (pathOrUrl.startsWith("http")) pathOrUrl else RequestConfig.BASE_URL + "/" + pathOrUrl.removePrefix("/")

    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body?.string() ?: ""
        }
    }

    /** GETs a forum page (a path or a full URL) and returns its text; throws IOException on failure. */
    suspend fun getText(pathOrUrl: String): String =
        execute(Request.Builder().url(absolute(pathOrUrl)).header("User-Agent", RequestConfig.UA).build())

    /** POSTs a form to a forum page and returns the answer's text; throws IOException on failure. */
    suspend fun postForm(pathOrUrl: String, fields: List<Pair<String, String>>): String {
        val body = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()
        return execute(Request.Builder().url(absolute(pathOrUrl)).header("User-Agent", RequestConfig.UA).post(body).build())
    }
}
