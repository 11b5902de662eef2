/*
 * Refreshes one cached reader page when the forum shows post times newer than the cache holds. It
 * finds the cached page by URL and page number, then waits. It reads pstatus times from the live
 * WebView on the main thread. It reloads and saves the page only if the latest time is after the
 * cache timestamp. A missing page, time, tid or author ends the run and leaves the cache
 * untouched.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.util.reader.AuthenticatedThreadPageLoader
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/** 阅读器返回时异步刷新当前缓存页。 */
internal suspend fun refreshPendingReaderCache(
    context: Context,
    pendingRefresh: ReaderReturnBridge.PendingCacheRefresh,
    view: WebView
) {
    val cachedPage = LocalCacheUtil.getInstance(context)
        .getCachedPages(pendingRefresh.url)
        .firstOrNull { it.pageNum == pendingRefresh.pageNum }
        ?: return

    delay(3000)

    val postTimesStr = withContext(Dispatchers.Main) { fetchPstatusTimes(view) }
    // An empty JS result splits into one blank entry that fails to parse, so maxOrNull is null and
    // the refresh stops.
    val maxPstatusTime = postTimesStr.split("|")
        .mapNotNull { parsePstatusTime(it) }
        .maxOrNull() ?: return
    if (cachedPage.timestamp >= maxPstatusTime) return

    val tid = ReaderReturnBridge.extractTid(pendingRefresh.url)
        ?: pendingRefresh.url.substringAfter("tid=").substringBefore("&")
    val currentAuthorId = pendingRefresh.authorId
    if (tid.isBlank() || currentAuthorId == null) return

    try {
        val freshPage = AuthenticatedThreadPageLoader.loadReaderPage(
            tid = tid,
            pageNum = pendingRefresh.pageNum,
            authorId = currentAuthorId,
            ctx = context
        )
        val newCacheData = CacheData(
            pageNum = pendingRefresh.pageNum,
            htmlContent = freshPage.html,
            maxPageNum = freshPage.maxPage,
            authorId = freshPage.authorId,
            schemaVersion = 2
        )
        // Saving is keyed by the full URL, the same key used for the lookup above.
        LocalCacheUtil.getInstance(context).savePage(
            baseTid = pendingRefresh.url,
            pageNum = pendingRefresh.pageNum,
            data = newCacheData,
            fromPreload = false,
            cacheTitle = pendingRefresh.cacheTitle
        )
    } catch (e: Exception) {
        // 刷新失败时保留原有缓存
    }
}
