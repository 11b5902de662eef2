package org.calteno.yamibo.novel.module

import android.content.Context
import android.webkit.WebResourceResponse
import coil.disk.DiskCache
import coil.imageLoader
import java.io.ByteArrayInputStream
import java.net.URLConnection
import okhttp3.Request
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * Serves the forum images of the WebViews from Coil's disk cache, under the keys the manga
 * reader uses (MangaImagePipeline.cacheKey), so a picture seen once (in a page or in the reader)
 * is not downloaded again.
 */
object CoilWebViewProxy {
    /**
     * The image at [url] for a WebView: from the disk cache, or downloaded with the WebView's
     * [headers] and the forum cookies and then cached (a plain entry without metadata, which Coil
     * serves as is). Blocking: call it on the WebView's request thread. Null when it can't be had.
     */
    fun interceptImage(context: Context, url: String, headers: Map<String, String>): WebResourceResponse? {
        val diskCache = context.imageLoader.diskCache
        val key = MangaImagePipeline.cacheKey(url)
        diskCache?.let { MangaImagePipeline.openSnapshot(it, key) }?.let { return MangaImagePipeline.createResponse(url, it) }
        val bytes = download(url, headers) ?: return null
        diskCache?.let { write(it, key, bytes) }
        val type = URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes)) ?: "image/jpeg"
        return WebResourceResponse(type, null, ByteArrayInputStream(bytes))
    }

    private fun write(cache: DiskCache, key: String, data: ByteArray) {
        val editor = runCatching { cache.openEditor(key) }.getOrNull() ?: return
        runCatching {
            cache.fileSystem.write(editor.data) { write(data) }
            editor.commit()
        }.onFailure { runCatching { editor.abort() } }
    }

    private fun download(url: String, headers: Map<String, String>): ByteArray? = runCatching {
        val builder = Request.Builder().url(url).header("User-Agent", RequestConfig.UA)
        headers.forEach { (name, value) -> if (!name.equals("Cookie", ignoreCase = true)) builder.header(name, value) }
        YamiboRetrofit.client.newCall(builder.build()).execute().use { response ->
            if (response.isSuccessful) response.body?.bytes()?.takeIf { it.isNotEmpty() } else null
        }
    }.getOrNull()
}
