package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.alibaba.fastjson2.JSON
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.reader.AuthenticatedThreadPageLoader
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/**
 * tid and authorId may be null. page has no range check here.
 */
internal data class ReaderWebProbe(
    val url: String,
    val tid: String?,
    val page: Int,
    val authorId: String?,
    val isAuthorOnly: Boolean
)

/** ReaderWebPage's probe script: the page's address and the forum page the pager marks as current (0 = none), as JSON. */
internal const val READER_WEB_PROBE_JS =
    "(function(){var s=document.querySelector('.pg strong');return JSON.stringify({url:location.href,page:s?parseInt(s.textContent,10):0});})();"

/** The probe script's result (a JSON string of [READER_WEB_PROBE_JS]'s object); null when it can't be read. */
internal fun parseReaderWebProbe(finalUrl: String, currentUrl: MutableState<String?>, res: String?): ReaderWebProbe? =
    runCatching {
        val json = JSON.parseObject(JSON.parse(res) as String)
        val url = json.getString("url")?.takeIf { it.startsWith("http") } ?: currentUrl.value ?: finalUrl
        val authorId = Regex("[?&]authorid=(\\d+)").find(url)?.groupValues?.get(1)
        val page = json.getIntValue("page").takeIf { it > 0 } ?: url.extractPage()
        ReaderWebProbe(url, ReaderReturnBridge.extractTid(url), page, authorId, authorId != null)
    }.getOrNull()

/**
 * The forum page the web page shows, loaded in the background as the reader loads it (that
 * author's posts, else the starter's), unless it is on disk already, so that the reader opened on
 * it need not wait. Only pages of the thread the web page was opened on.
 */
internal fun prewarmReaderMemoryCacheIfNeeded(
    context: Context,
    @Suppress("UNUSED_PARAMETER") readerWebView: WebView,
    finalUrl: String,
    currentUrl: MutableState<String?>,
    probe: ReaderWebProbe?
) {
    val pageUrl = probe?.url ?: currentUrl.value ?: finalUrl
    val tid = ReaderReturnBridge.extractTid(pageUrl) ?: return
    if (tid != ReaderReturnBridge.extractTid(finalUrl)) return
    ReaderMemoryPrewarm.start(
        context.applicationContext, FavoriteUtil.normalizeUrl(finalUrl), tid, probe?.page ?: pageUrl.extractPage(), probe?.authorId
    )
}

/** Reader pages prewarmed by ReaderWebPage, of one thread (its reader url) at a time. */
internal object ReaderMemoryPrewarm {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val pages = ConcurrentHashMap<String, Deferred<CacheData?>>()

    fun start(context: Context, url: String, tid: String, page: Int, authorId: String?) {
        if (pages.keys.any { !it.startsWith("$url#") }) pages.clear()
        val key = "$url#$page"
        pages.computeIfAbsent(key) {
            scope.async {
                val onDisk = LocalCacheUtil.getInstance(context).getCachedPages(url).any { it.pageNum == page }
                val loaded = if (onDisk) null else runCatching {
                    val fresh = AuthenticatedThreadPageLoader.loadReaderPage(tid, page, authorId ?: "", context)
                    CacheData(page, fresh.html, fresh.maxPage, fresh.authorId, timestamp = System.currentTimeMillis())
                }.getOrNull()
                // Nothing kept: a later visit of the page tries again.
                if (loaded == null) pages.remove(key)
                loaded
            }
        }
    }

    /** The prewarmed page [page] of the reader url [url], awaited while it loads; null when there is none. */
    suspend fun await(url: String, page: Int): CacheData? = pages["$url#$page"]?.await()
}
