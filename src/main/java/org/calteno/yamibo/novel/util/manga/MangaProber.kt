package org.calteno.yamibo.novel.util.manga

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONObject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Probes a forum thread for a manga: its images across all of the thread's pages (the thread
 * author's posts), its title and its first page's HTML. Results are kept in memory and, for
 * [probeUrl]'s usePersistentCache, in a file on app storage.
 */
class MangaProber {
    /**
     * Calls [onSuccess] with the thread's image URLs, title and first page's HTML when it has
     * images, [onFailure] when it has none or can't be loaded. Both run on the main thread (they navigate).
     */
    suspend fun probeUrl(
        context: Context,
        threadUrl: String,
        usePersistentCache: Boolean = true,
        onSuccess: (List<String>, String, String) -> Unit,
        onFailure: () -> Unit,
    ) {
        val appContext = context.applicationContext
        val key = MangaTitleCleaner.extractTidFromUrl(threadUrl) ?: threadUrl
        if (usePersistentCache) {
            lookup(appContext, key)?.let { return withContext(Dispatchers.Main.immediate) { prefetchAndNotify(appContext, it, onSuccess) } }
        }
        val entry = withContext(Dispatchers.IO) {
            runCatching { fetch(threadUrl) }.onFailure { Log.w(TAG, "Probe failed: $threadUrl", it) }.getOrNull()
        }
        if (entry == null || entry.urls.isEmpty()) return withContext(Dispatchers.Main.immediate) { onFailure() }
        store(appContext, key, entry)
        withContext(Dispatchers.Main.immediate) { onSuccess(entry.urls, entry.title, entry.messageHtml.orEmpty()) }
    }

    private suspend fun fetch(threadUrl: String): CacheEntry {
        val tid = MangaTitleCleaner.extractTidFromUrl(threadUrl)
        val base = if (tid != null) "forum.php?mod=viewthread&tid=$tid" else threadUrl
        val firstHtml = YamiboRetrofit.getText(base)
        val first = Jsoup.parse(firstHtml, YamiboRetrofit.absolute(base))
        val title = first.selectFirst("#thread_subject")?.text()?.trim()
            ?: first.title().substringBefore(" - ").trim()
        // The images are the thread author's: the author of the first floor
        val authorUid = first.select("div[id^=post_] .authi a[href*=uid=]").firstOrNull()
            ?.attr("href")?.let { uidRegex.find(it)?.groupValues?.get(1) }
        val pageCount = pageCountOf(first)
        val urls = imagesOf(first, authorUid).toMutableList()
        for (page in 2..pageCount.coerceAtMost(MAX_PAGES)) {
            val url = "$base&page=$page"
            urls += imagesOf(Jsoup.parse(YamiboRetrofit.getText(url), YamiboRetrofit.absolute(url)), authorUid)
        }
        val cookie = runCatching { CookieManager.getInstance().getCookie(YamiboRetrofit.absolute(base)) }.getOrNull()
        return CacheEntry(urls.distinct(), title, firstHtml, YamiboRetrofit.absolute(threadUrl), cookie)
    }

    private fun imagesOf(doc: Document, authorUid: String?): List<String> =
        doc.select("div[id^=post_]").filter { post ->
            authorUid == null || post.select(".authi a[href*=uid=]").any { uidRegex.find(it.attr("href"))?.groupValues?.get(1) == authorUid }
        }.flatMap { post ->
            post.select("[id^=postmessage_] img").mapNotNull { img ->
                listOf("zoomfile", "file", "src").map { img.absUrl(it) }.firstOrNull { it.isNotEmpty() }
            }
        }.filter { url ->
            url.contains("attachment") && listOf("smiley", "avatar", "static/image").none { url.contains(it) }
        }

    companion object {
        private const val TAG = "MangaProber"
        private const val MAX_PAGES = 30
        private const val MAX_ENTRIES = 100
        private val uidRegex = Regex("""uid=(\d+)""")
        private val pageCountRegex = Regex("""(?:共|/)\s*(\d+)\s*页""")

        /** The pager's page count: its text is " / N 页" (`<span title="共 N 页">`). */
        private fun pageCountOf(doc: Document) = pageCountRegex.find(doc.select(".pg").text())?.groupValues?.get(1)?.toIntOrNull() ?: 1

        /** A probed thread: its images, title, first page's HTML, the page they came from, the cookie. */
        class CacheEntry(
            val urls: List<String>,
            val title: String,
            val messageHtml: String?,
            val referer: String,
            val cookie: String?
        )

        private val memory = LinkedHashMap<String, CacheEntry>(16, 0.75f, true)
        // The file the memory was read from: another app storage (a new test's) starts afresh
        private var loadedFrom: File? = null
        private val fileLock = Mutex()

        private fun file(context: Context) = File(context.filesDir, "manga_probe_cache.json")

        private suspend fun lookup(context: Context, key: String): CacheEntry? = fileLock.withLock {
            if (loadedFrom != file(context)) {
                loadedFrom = file(context)
                memory.clear()
                withContext(Dispatchers.IO) {
                    runCatching {
                        val json = JSON.parseObject(file(context).takeIf { it.exists() }?.readText() ?: return@runCatching)
                        json.forEach { (k, v) ->
                            val o = v as JSONObject
                            // Saved before the pager's " / N 页" was read: the first forum page's images only
                            if (o["allPages"] == null && pageCountOf(Jsoup.parse(o.getString("messageHtml") ?: "")) > 1) return@forEach
                            memory[k] = CacheEntry(o.getList("urls", String::class.java), o.getString("title") ?: "",
                                o.getString("messageHtml"), o.getString("referer") ?: "", null)
                        }
                    }.onFailure { Log.w(TAG, "Probe cache unreadable", it) }
                }
            }
            memory[key]
        }

        private suspend fun store(context: Context, key: String, entry: CacheEntry) {
            lookup(context, key)
            fileLock.withLock {
                memory[key] = entry
                while (memory.size > MAX_ENTRIES) memory.remove(memory.keys.first())
                // The cookie stays in memory only; a stored entry fetches with the forum's cookie of the day
                val json = JSONObject()
                memory.forEach { (k, e) ->
                    json[k] = JSONObject().fluentPut("urls", e.urls).fluentPut("title", e.title)
                        .fluentPut("messageHtml", e.messageHtml).fluentPut("referer", e.referer).fluentPut("allPages", true)
                }
                withContext(Dispatchers.IO) {
                    runCatching {
                        val target = file(context)
                        val tmp = File(target.parentFile, target.name + ".tmp")
                        tmp.writeText(json.toJSONString())
                        if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }
                    }.onFailure { Log.w(TAG, "Probe cache not saved", it) }
                }
            }
        }
    }
}
