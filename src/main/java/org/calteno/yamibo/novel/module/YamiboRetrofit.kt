package org.calteno.yamibo.novel.module

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.dnsoverhttps.DnsOverHttps
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.PageJsScripts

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

    /** The DNS over HTTPS provider of the "网络优化" switch when no custom DNS URL is set. */
    const val DEFAULT_DOH_URL = "https://dns.alidns.com/dns-query"

    /**
     * The system's DNS; with the "网络优化" switch on, DNS over HTTPS at the custom DNS URL (when that
     * setting is on) or at [DEFAULT_DOH_URL], falling back to the system's when it finds nothing.
     */
    private object OptimizedDns : Dns {
        private var last: DnsOverHttps? = null

        override fun lookup(hostname: String): List<InetAddress> {
            if (!GlobalData.isDnsOptimizationEnabled.value) return Dns.SYSTEM.lookup(hostname)
            val url = GlobalData.customDnsUrl.value.toHttpUrlOrNull()?.takeIf { GlobalData.isCustomDnsEnabled.value }
                ?: DEFAULT_DOH_URL.toHttpUrl()
            val doh = synchronized(this) {
                last?.takeIf { it.url == url } ?: DnsOverHttps.Builder().client(OkHttpClient()).url(url).build().also { last = it }
            }
            return try { doh.lookup(hostname) } catch (e: UnknownHostException) { Dns.SYSTEM.lookup(hostname) }
        }
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(WebViewCookieJar)
        .dns(OptimizedDns)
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

    /** Client of the WebView proxies: a redirect goes back to the WebView, which must see the new address. */
    private val proxyClient: OkHttpClient by lazy { client.newBuilder().followRedirects(false).build() }

    /** Runs a WebView's request (blocking) with its headers and the forum cookies; null on failure. */
    private fun proxyCall(request: WebResourceRequest): Response? {
        val builder = Request.Builder().url(request.url.toString())
        val headers = request.requestHeaders.orEmpty()
        headers.forEach { (name, value) -> if (!name.equals("Cookie", ignoreCase = true)) builder.header(name, value) }
        if (headers.keys.none { it.equals("User-Agent", ignoreCase = true) }) builder.header("User-Agent", RequestConfig.UA)
        return runCatching { proxyClient.newCall(builder.build()).execute() }.getOrNull()
    }

    /**
     * The HTML of the forum page a WebView asked for, fetched by the app (blocking: call it on the
     * WebView's request thread) so that the theme CSS can be put in. Null when the request is no
     * GET, when the answer is no 200 HTML page (a redirect, an error, a file) and for a member's
     * DIY space page, which keeps its own colours: the WebView then loads it itself.
     */
    fun proxyHtmlForDarkMode(request: WebResourceRequest): String? {
        val url = request.url?.toString() ?: return null
        if (request.method != "GET" || PageJsScripts.isMemberSpacePage(url)) return null
        return proxyCall(request)?.use { response ->
            val body = response.body
            if (response.code != 200 || body?.contentType()?.subtype != "html") null else body.string()
        }
    }

    /** A WebView sub-resource fetched by the app, as the WebView's answer; null when it fails. */
    fun proxyWebViewResource(request: WebResourceRequest): WebResourceResponse? {
        val response = proxyCall(request) ?: return null
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            return null
        }
        val type = body.contentType()
        val headers = response.headers.names().associateWith { response.headers.values(it).joinToString(",") }
        return WebResourceResponse(
            type?.let { "${it.type}/${it.subtype}" } ?: "application/octet-stream",
            type?.charset()?.name(),
            response.code,
            response.message.ifBlank { "OK" },
            headers,
            body.byteStream()
        )
    }
}
