package org.calteno.yamibo.novel.module

import android.content.Context
import android.webkit.WebResourceResponse
import coil.disk.DiskCache
import coil.imageLoader
import java.io.ByteArrayInputStream
import java.net.URLConnection
import okhttp3.Request
import org.calteno.yamibo.novel.constant.RequestConfig

/**
 * Serves the forum images of the WebViews from Coil's disk cache, the one the app's image
 * loader keeps, so a picture seen once is not downloaded again.
 */
object CoilWebViewProxy {
    /**
     * The image at [url] for a WebView: from the disk cache, or downloaded with the WebView's
     * [headers] and the forum cookies and then cached (under [url], as Coil keys its own
     * downloads). Blocking: call it on the WebView's request thread. Null when it can't be had.
     */
    fun interceptImage(context: Context, url: String, headers: Map<String, String>): WebResourceResponse? {
        val diskCache = context.imageLoader.diskCache
        val bytes = diskCache?.let { read(it, url) } ?: download(url, headers)?.also { data ->
            diskCache?.let { write(it, url, data) }
        } ?: return null
        val type = URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes)) ?: "image/jpeg"
        return WebResourceResponse(type, null, ByteArrayInputStream(bytes))
    }

    private fun read(cache: DiskCache, key: String): ByteArray? = runCatching {
        cache.openSnapshot(key)?.use { snapshot -> cache.fileSystem.read(snapshot.data) { readByteArray() } }
    }.getOrNull()

    private fun write(cache: DiskCache, key: String, data: ByteArray) {
        val editor = cache.openEditor(key) ?: return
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
