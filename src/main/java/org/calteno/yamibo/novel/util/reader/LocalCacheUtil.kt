package org.calteno.yamibo.novel.util.reader

import android.content.Context
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONObject
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The novel page cache on disk: one folder per thread URL, one HTML file per forum page, and an
 * index (url → title and pages) kept in [index] and in index.json. A thread may have been cached
 * under other keys (aliases, e.g. the raw URL before normalisation): the *Compat calls look at
 * those too.
 */
class LocalCacheUtil private constructor(context: Context) {
    class PageInfo(
        val pageNum: Int,
        val timestamp: Long,
        val fileSize: Long,
        val maxPage: Int,
        val authorId: String?,
        val schemaVersion: Int,
        val fromPreload: Boolean,
    )

    data class CacheIndex(val url: String, val title: String?, val pages: Map<Int, PageInfo>)

    private val root = File(context.applicationContext.filesDir, "novel_cache")
    private val indexFile = File(root, "index.json")
    private val mutex = Mutex()
    private val _index = MutableStateFlow(readIndex())
    val index: StateFlow<Map<String, CacheIndex>> = _index

    private fun folder(url: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        return File(root, md5)
    }

    private fun pageFile(url: String, page: Int) = File(folder(url), "$page.html")

    private fun readIndex(): Map<String, CacheIndex> = runCatching {
        if (!indexFile.exists()) return emptyMap()
        val json = JSON.parseObject(indexFile.readText())
        json.keys.associateWith { url ->
            val entry = json.getJSONObject(url)
            val pages = entry.getJSONObject("pages") ?: JSONObject()
            CacheIndex(url, entry.getString("title"), pages.keys.associate { key ->
                val p = pages.getJSONObject(key)
                key.toInt() to PageInfo(
                    key.toInt(), p.getLongValue("timestamp"), p.getLongValue("fileSize"),
                    p.getIntValue("maxPage", 1), p.getString("authorId"), p.getIntValue("schemaVersion", 1),
                    p.getBooleanValue("fromPreload")
                )
            })
        }
    }.getOrDefault(emptyMap())

    private fun writeIndex(map: Map<String, CacheIndex>) {
        val json = JSONObject()
        map.forEach { (url, entry) ->
            val pages = JSONObject()
            entry.pages.forEach { (n, p) ->
                pages[n.toString()] = JSONObject().fluentPut("timestamp", p.timestamp).fluentPut("fileSize", p.fileSize)
                    .fluentPut("maxPage", p.maxPage).fluentPut("authorId", p.authorId)
                    .fluentPut("schemaVersion", p.schemaVersion).fluentPut("fromPreload", p.fromPreload)
            }
            json[url] = JSONObject().fluentPut("title", entry.title).fluentPut("pages", pages)
        }
        root.mkdirs()
        indexFile.writeText(json.toJSONString())
        _index.value = map
    }

    /** The cached pages of [url], by page number. */
    suspend fun getCachedPages(url: String): List<PageInfo> =
        index.value[url]?.pages?.values?.sortedBy { it.pageNum } ?: emptyList()

    /** Saves one page of [baseTid] (the thread's key); false when there is nothing to save or writing fails. */
    suspend fun savePage(baseTid: String, pageNum: Int, data: CacheData?, fromPreload: Boolean, cacheTitle: String?): Boolean {
        if (data == null || data.htmlContent.isEmpty()) return false
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                runCatching {
                    val file = pageFile(baseTid, pageNum)
                    file.parentFile?.mkdirs()
                    file.writeText(data.htmlContent)
                    val info = PageInfo(
                        pageNum, data.timestamp.takeIf { it > 0 } ?: System.currentTimeMillis(), file.length(),
                        data.maxPageNum, data.authorId, data.schemaVersion, fromPreload
                    )
                    val old = _index.value[baseTid]
                    val entry = CacheIndex(baseTid, cacheTitle ?: old?.title, (old?.pages ?: emptyMap()) + (pageNum to info))
                    writeIndex(_index.value + (baseTid to entry))
                }.isSuccess
            }
        }
    }

    /** The cached page [page] of [url], or null; read under the lock, so never while a save rewrites its file. */
    suspend fun loadPage(url: String, page: Int): CacheData? = withContext(Dispatchers.IO) {
        mutex.withLock {
            val info = index.value[url]?.pages?.get(page) ?: return@withLock null
            val html = runCatching { pageFile(url, page).readText() }.getOrNull() ?: return@withLock null
            CacheData(page, html, info.maxPage, info.authorId, info.schemaVersion, info.timestamp)
        }
    }

    /** Like [loadPage], trying [url] first and then each alias. */
    suspend fun loadPageCompat(url: String, page: Int, aliases: Collection<String> = emptyList()): CacheData? =
        (listOf(url) + aliases).distinct().firstNotNullOfOrNull { loadPage(it, page) }

    /** Deletes page [page] under [url] and every alias. */
    suspend fun deletePageCompat(url: String, page: Int, aliases: Collection<String> = emptyList()) = edit { map ->
        (listOf(url) + aliases).distinct().fold(map) { acc, key ->
            val entry = acc[key] ?: return@fold acc
            pageFile(key, page).delete()
            acc + (key to entry.copy(pages = entry.pages - page))
        }
    }

    /** Deletes the whole thread cached under [normalizedUrl] and every alias. */
    suspend fun deleteNovelCompat(normalizedUrl: String, aliases: Collection<String> = emptyList()) = edit { map ->
        val keys = (listOf(normalizedUrl) + aliases).distinct()
        keys.forEach { folder(it).deleteRecursively() }
        map - keys.toSet()
    }

    /** Gives each cached thread the title of [titles] whose key matches its key once normalised. */
    suspend fun updateCacheTitlesCompat(titles: Map<String, String>, normalize: (String) -> String) = edit { map ->
        val byKey = titles.mapKeys { normalize(it.key) }
        map.mapValues { (url, entry) ->
            val title = titles[url] ?: byKey[normalize(url)]
            if (title != null && title != entry.title) entry.copy(title = title) else entry
        }
    }

    /** Deletes every cached page. */
    suspend fun clearAll() = edit { root.listFiles()?.forEach { it.deleteRecursively() }; emptyMap() }

    private suspend fun edit(change: (Map<String, CacheIndex>) -> Map<String, CacheIndex>) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val old = _index.value
                val new = change(old)
                if (new != old || !indexFile.exists()) runCatching { writeIndex(new) }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: LocalCacheUtil? = null

        fun getInstance(context: Context): LocalCacheUtil =
            synchronized(this) {
                // A new app data folder (a new test's) gets a new instance.
                instance?.takeIf { it.root.parentFile == context.applicationContext.filesDir }
                    ?: LocalCacheUtil(context).also { instance = it }
            }
    }
}
