/*
 * Loads a reader view from the disk cache, then the memory cache, then any in-flight prewarm, and
 * from the API only when all of these miss. After each await, the request id is checked against
 * loadRequestId so that a superseded request stops without touching the UI state. Every result
 * goes through loadFinished, with fromCache marking whether it came from a cache.
 */
package org.calteno.yamibo.novel.ui.vm

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.util.reader.CacheData

internal suspend fun ReaderVM.onSetView(requestId: Int, view: Int) {
    // 优先读取本地硬盘缓存。
    val diskCache = withContext(Dispatchers.IO) { loadLocalData(view) }
    if (applyCachedData(requestId, diskCache, view)) {
        return
    }

    // 再检查当前阅读内存缓存。
    val memoryCache = getMemoryCacheCompat(view).takeIf { isCurrentReaderCache(it) }
    if (applyCachedData(requestId, memoryCache, view)) {
        return
    }

    // 等待正在进行的内存预热结果。
    val prewarmCache = awaitInFlightMemoryPrewarm(view).takeIf { isCurrentReaderCache(it) }
    if (applyCachedData(requestId, prewarmCache, view)) {
        return
    }

    // No cache was applied, so stop before clearing the screen if a newer request has replaced
    // this one.
    if (requestId != loadRequestId) return

    // 清空当前内容，准备从网络加载。
    _uiState.value = _uiState.value.copy(
        htmlList = emptyList(),
        initPage = 0,
        chapterList = emptyList(),
        isLoading = true
    )

    try {
        // 缓存全部未命中时才请求 API。
        val (newViewHtml, maxPageFromApi, newFormHash) = loadFromApiBounded(view)

        if (requestId != loadRequestId) return

        loadFinished(
            success = true,
            html = newViewHtml,
            error = null,
            maxPage = maxPageFromApi,
            targetView = view,
            newFormHash = newFormHash,
            fromCache = false
        )
    } catch (e: CancellationException) {
        // 请求被取消时直接结束，不报告失败。
        return
    } catch (e: Exception) {
        // A failure is reported only for the current request, with empty html and maxPage 1.
        if (requestId != loadRequestId) return
        loadFinished(
            success = false,
            html = "",
            error = e.message,
            maxPage = 1,
            targetView = view,
            fromCache = false
        )
    }
}

private suspend fun ReaderVM.applyCachedData(requestId: Int, cacheData: CacheData?, view: Int): Boolean {
    // Returning true for a stale request makes onSetView stop as if the cache had hit.
    if (requestId != loadRequestId) return true
    if (cacheData == null) return false

    // Any cache matches while currentAuthorId is null; otherwise the ids must be equal, so a cache
    // with a null author misses once an author is set.
    val matchesAuthor = cacheData.authorId == currentAuthorId || currentAuthorId == null
    if (!matchesAuthor) return false

    if (currentAuthorId == null && cacheData.authorId != null) {
        currentAuthorId = cacheData.authorId
    }

    _uiState.value = _uiState.value.copy(initPage = 0, maxWebView = cacheData.maxPageNum)
    loadFinished(
        success = true,
        html = cacheData.htmlContent,
        error = null,
        maxPage = cacheData.maxPageNum,
        targetView = view,
        fromCache = true,
        initPage = 0
    )
    return true
}
