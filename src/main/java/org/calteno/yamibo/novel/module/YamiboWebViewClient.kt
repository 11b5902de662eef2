package org.calteno.yamibo.novel.module

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.StaticAssetProxy
import org.calteno.yamibo.novel.util.WebViewImagePolicy

/**
 * Base client of the app's forum WebViews.
 */
open class YamiboWebViewClient : WebViewClient() {

    /**
     * The link rule the forum WebViews share. Forum pages stay in the app: null, and the caller
     * lets its WebView load them. Other sites open in the browser and other schemes (mailto:,
     * tel:, intent:, …) in the app that handles them: true, the WebView loads nothing.
     * Null for a missing URL and for about:, javascript:, data: and blob: URLs.
     */
    fun handleCommonUrlOverride(view: WebView?, url: String?): Boolean? {
        if (url.isNullOrBlank()) return null
        val scheme = url.substringBefore(':', "").lowercase()
        if (scheme in setOf("about", "javascript", "data", "blob")) return null
        if ((scheme == "http" || scheme == "https") && BBSGlobalWebViewClient.isYamiboUrl(url)) return null
        val context = view?.context ?: return true
        runCatching {
            val intent = if (scheme == "intent") {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return true
    }

    /**
     * The request interception of the forum WebViews. In dark mode (or a light theme) a forum
     * page GET is fetched by the app and answered with the theme CSS put in; forum static files go
     * through [StaticAssetProxy]; forum post images are answered from the image cache, else
     * fetched by the app, else with an empty 404 (they never load past the app). Null for the
     * rest: the WebView loads it.
     */
    fun interceptForumRequest(context: Context, view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request == null || request.method != "GET") return null
        val url = request.url?.toString() ?: return null
        if (!BBSGlobalWebViewClient.isYamiboUrl(url)) return null
        val isDark = GlobalData.isDarkMode.value
        val lightTheme = GlobalData.lightModeTheme.value
        if (request.isForMainFrame) {
            if (!isDark && lightTheme <= 0) return null
            val html = YamiboRetrofit.proxyHtmlForDarkMode(request) ?: return null
            val metrics = context.resources.displayMetrics
            val width = view?.width?.takeIf { it > 0 } ?: metrics.widthPixels
            val scale = PageJsScripts.calculateDesktopFitScale(width, metrics.density)
            val themed = PageJsScripts.injectThemeCssIntoHtml(html, isDark, GlobalData.darkModeTheme.value, lightTheme, scale)
            return WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(themed.toByteArray(Charsets.UTF_8)))
        }
        StaticAssetProxy.tryProxySafeStaticAsset(request)?.let { return it }
        val isImage = request.requestHeaders?.get("Accept")?.contains("image/", ignoreCase = true) == true ||
            url.contains(Regex("\\.(jpg|jpeg|png|webp|gif)", RegexOption.IGNORE_CASE)) || url.contains("attachment")
        if (!isImage || !WebViewImagePolicy.shouldProxyForumAttachment(url) ||
            listOf("smiley", "avatar", "common", "static/image", "template", "block").any { url.contains(it) }
        ) return null
        return CoilWebViewProxy.interceptImage(context, url, request.requestHeaders.orEmpty())
            ?: YamiboRetrofit.proxyWebViewResource(request)
            ?: WebResourceResponse("image/jpeg", "utf-8", 404, "Blocked by Interceptor", null, ByteArrayInputStream(ByteArray(0)))
    }

    companion object {
        /**
         * Downloads started in [webView] go to the system's DownloadManager with the forum login
         * cookie (attachments need it) into Downloads; should that fail, the URL is handed to the
         * system as a link.
         */
        fun setupDownloadListener(webView: WebView) {
            webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
                val context = webView.context
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
                val enqueued = runCatching {
                    val request = DownloadManager.Request(Uri.parse(url))
                        .setMimeType(mimeType)
                        .setTitle(fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    if (!userAgent.isNullOrEmpty()) request.addRequestHeader("User-Agent", userAgent)
                    CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
                    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                }.isSuccess
                if (enqueued) {
                    YamiboToast.show(context, "开始下载：$fileName")
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runCatching { context.startActivity(intent) }
                }
            }
        }
    }
}
