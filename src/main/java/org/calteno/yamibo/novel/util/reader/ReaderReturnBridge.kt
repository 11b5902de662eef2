package org.calteno.yamibo.novel.util.reader

import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import org.calteno.yamibo.novel.constant.RequestConfig

/**
 * Hand-off between the native reader and the thread's web page: where the reader stood when it
 * left for the original post, the post the web page must show, the jump the reader makes when it
 * is opened again, and the cache page to check once the web page shows it.
 */
object ReaderReturnBridge {
    /** Where a reader opens: forum page [webPage], at reader page [readerPageIndex] (null = its start). */
    data class ReaderJump(val allowCache: Boolean, val cacheTitle: String?, val webPage: Int, val readerPageIndex: Int?)

    /** The reader's place when it left; [originalPostUrl] is the forum page it showed. */
    data class ReaderReturnContext(
        val url: String, val authorId: String?, val currentView: Int, val pageIndex: Int, val title: String?,
        val originalPostUrl: String,
    )

    /** A cached page to compare with the web page's edit times, once that page has loaded. */
    data class PendingCacheRefresh(val url: String, val pageNum: Int, val authorId: String?, val cacheTitle: String?)

    /** A request that the web page show [url]; [id] tells requests apart. */
    data class OriginalPostRequest(val id: Long, val url: String)

    @Volatile
    var pendingCacheRefresh: PendingCacheRefresh? = null

    /** The web page loads the requested post and clears the request once it shows. */
    val originalPostRequest = MutableStateFlow<OriginalPostRequest?>(null)

    @Volatile
    var lastReaderContext: ReaderReturnContext? = null

    fun extractTid(url: String): String? =
        Regex("""[?&]tid=(\d+)""").find(url)?.groupValues?.get(1) ?: Regex("""thread-(\d+)-""").find(url)?.groupValues?.get(1)

    fun sameUrlIgnoringHashAndTrailingSlash(a: String?, b: String): Boolean {
        fun clean(s: String) = s.substringBefore('#').trimEnd('/')
        return a != null && clean(a) == clean(b)
    }

    fun encodeRouteArg(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** [url] in the forum's mobile template (mobile=2). */
    fun forceMobileTemplate(url: String): String = when {
        Regex("""[?&]mobile=""").containsMatchIn(url) -> url.replace(Regex("""([?&])mobile=[^&#]*"""), "$1mobile=2")
        else -> url.substringBefore('#') + (if ('?' in url) "&" else "?") + "mobile=2" +
            (url.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { "#$it" } ?: "")
    }

    /** Records where the reader stands as it leaves for the original post. */
    fun captureFromReader(url: String, authorId: String?, currentView: Int, pageIndex: Int, title: String?): ReaderReturnContext {
        val tid = extractTid(url)
        val postUrl = if (tid == null) url else "${RequestConfig.BASE_URL}/forum.php?mod=viewthread&tid=$tid&page=$currentView" +
            (authorId?.takeIf { it.isNotBlank() }?.let { "&authorid=$it" } ?: "")
        return ReaderReturnContext(url, authorId, currentView, pageIndex, title, postUrl).also { lastReaderContext = it }
    }

    fun requestOriginalPost(url: String) {
        originalPostRequest.value = OriginalPostRequest(System.nanoTime(), url)
    }

    fun clearOriginalPostRequest(id: Long) {
        if (originalPostRequest.value?.id == id) originalPostRequest.value = null
    }

    /**
     * The jump for a reader opened on [url] from its web page showing forum page [webPage]: back
     * to the reader page it left when that is the same forum page, else the page's start.
     */
    fun readerJumpFor(url: String, webPage: Int): ReaderJump {
        val last = lastReaderContext?.takeIf { extractTid(it.url) != null && extractTid(it.url) == extractTid(url) }
        return ReaderJump(true, last?.title, webPage, last?.pageIndex?.takeIf { last.currentView == webPage })
    }
}
