package org.calteno.yamibo.novel.util.manga

import android.content.Context
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.jsoup.Jsoup

/**
 * Probes a forum thread for a manga: its image list, its title and the page's HTML.
 */
class MangaProber {
    /**
     * Calls [onSuccess] with the thread's images, title and HTML when it has images, [onFailure]
     * when it has none or can't be loaded.
     */
    suspend fun probeUrl(
        context: Context,
        threadUrl: String,
        usePersistentCache: Boolean = true,
        onSuccess: (List<String>, String, String?) -> Unit,
        onFailure: () -> Unit,
    ) {
        val html = runCatching { YamiboRetrofit.getText(threadUrl) }.getOrNull() ?: return onFailure()
        val doc = Jsoup.parse(html, YamiboRetrofit.absolute(threadUrl))
        val urls = doc.select(".message img, .t_f img, [id^=postmessage_] img")
            .map { img -> listOf("zoomfile", "file", "src").map { img.absUrl(it) }.first { it.isNotEmpty() } }
            .filter { it.startsWith(RequestConfig.BASE_URL) || it.contains("/attachment/") }
            .distinct()
        if (urls.isEmpty()) return onFailure()
        onSuccess(urls, doc.title().substringBefore(" - ").trim(), html)
    }
}
