package org.calteno.yamibo.novel.util

import android.util.LruCache
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import okhttp3.Request
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient

/**
 * The forum's static files (style sheets, scripts, template images, fonts under static/ and
 * template/) for the WebViews: fetched once by the app and then served from memory.
 */
object StaticAssetProxy {
    private val SAFE_EXTENSIONS = setOf("css", "js", "png", "gif", "jpg", "jpeg", "webp", "svg", "woff", "woff2", "ttf")

    private class Asset(val mimeType: String, val bytes: ByteArray)

    private val cache = object : LruCache<String, Asset>(4 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Asset): Int = value.bytes.size
    }

    /**
     * The answer to a sub-resource GET of a forum static file; null for any other request and
     * when the file can't be fetched (the WebView then loads it itself). Blocking.
     */
    fun tryProxySafeStaticAsset(request: WebResourceRequest?): WebResourceResponse? {
        if (request == null || request.isForMainFrame || request.method != "GET") return null
        val url = request.url?.toString() ?: return null
        val path = request.url.path.orEmpty()
        if (!BBSGlobalWebViewClient.isYamiboUrl(url) || !(path.startsWith("/static/") || path.startsWith("/template/"))) return null
        if (path.substringAfterLast('.').lowercase() !in SAFE_EXTENSIONS) return null
        val asset = cache.get(url) ?: fetch(url)?.also { cache.put(url, it) } ?: return null
        return WebResourceResponse(asset.mimeType, null, ByteArrayInputStream(asset.bytes))
    }

    private fun fetch(url: String): Asset? = runCatching {
        val request = Request.Builder().url(url).header("User-Agent", RequestConfig.UA).build()
        YamiboRetrofit.client.newCall(request).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) return@use null
            Asset(body.contentType()?.let { "${it.type}/${it.subtype}" } ?: "application/octet-stream", body.bytes())
        }
    }.getOrNull()
}
