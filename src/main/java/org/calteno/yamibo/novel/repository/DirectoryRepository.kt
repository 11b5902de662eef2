package org.calteno.yamibo.novel.repository

import android.content.Context
import android.util.Log
import com.alibaba.fastjson2.JSON
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.DirectoryStrategy
import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.bean.MangaDirectory
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

internal const val LOG_TAG = "DirectoryRepository"

/**
 * The manga directories: one JSON file per book under the app's files ("manga_directories"),
 * saved atomically, with a memory cache; built from a thread's page and the book's tag page or a
 * forum search, kept to the thread's board.
 */
class DirectoryRepository private constructor(context: Context) {
    private val dir = File(context.applicationContext.filesDir, "manga_directories")
    internal val memoryCache = DirectoryMemoryCache()
    private val fileLocks = ConcurrentHashMap<String, Mutex>()
    private val fidCache = ThreadFidCache()

    internal fun getFileLock(cleanName: String): Mutex = fileLocks.getOrPut(cleanName) { Mutex() }

    internal fun getDirectoryFile(cleanName: String): File {
        dir.mkdirs()
        return File(dir, cleanName.replace(Regex("""[\\/:*?"<>|\s]"""), "_") + ".json")
    }

    suspend fun loadDirectory(cleanName: String): MangaDirectory? = withContext(Dispatchers.IO) {
        synchronized(memoryCache) { memoryCache[cleanName] }?.let { return@withContext it }
        val file = getDirectoryFile(cleanName)
        if (!file.exists()) return@withContext null
        runCatching { JSON.parseObject(file.readText(), MangaDirectory::class.java) }
            .onFailure { Log.w(LOG_TAG, "Unreadable directory: $cleanName", it) }
            .getOrNull()?.also { d -> synchronized(memoryCache) { memoryCache[cleanName] = d } }
    }

    suspend fun deleteDirectory(cleanName: String) = withContext(Dispatchers.IO) {
        synchronized(memoryCache) { memoryCache.remove(cleanName) }
        getDirectoryFile(cleanName).delete()
    }

    /** Every directory, the most recently updated first. */
    suspend fun getAllDirectories(): List<MangaDirectory> = withContext(Dispatchers.IO) {
        val all = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().mapNotNull { file ->
            runCatching { JSON.parseObject(file.readText(), MangaDirectory::class.java) }.getOrNull()
        }
        knownTids = all.flatMapTo(HashSet()) { d -> d.chapters.map(TidSelector) }
        all.sortedWith(LastUpdateTimeDescComparator())
    }

    /** The directory holding the thread [tid], if any. */
    suspend fun findDirectoryByTid(tid: String): MangaDirectory? =
        getAllDirectories().firstOrNull { d -> d.chapters.any { it.tid == tid } }

    /** [added] and [existing] chapters, one per thread ([added] wins), by chapter number, then tid. */
    fun mergeAndSortChapters(added: List<MangaChapterItem>, existing: List<MangaChapterItem>): List<MangaChapterItem> =
        (added + existing).distinctBy(TidSelector)
            .sortedWith(compareBy<MangaChapterItem> { it.chapterNum }.then(ChapterTidComparator()))

    /** The board (fid) of the thread [tid], from the listings seen or its page; null when unknown. */
    suspend fun resolveThreadFid(tid: String): String? {
        synchronized(fidCache) { fidCache[tid] }?.let { return it }
        val html = runCatching { YamiboRetrofit.getText("forum.php?mod=viewthread&tid=$tid") }.getOrNull() ?: return null
        return fidOf(Jsoup.parse(html, YamiboRetrofit.absolute("forum.php")))?.also { fid -> synchronized(fidCache) { fidCache[tid] = fid } }
    }

    suspend fun resolveSourceFid(tid: String?): String? = tid?.let { resolveThreadFid(it) }

    /**
     * Brings the directory of the thread at [threadUrl] (its page's [html]) up to date: the book's
     * other threads from its tag page or a search, when the directory is new, lacks this thread or
     * is older than [REFRESH_MILLIS].
     */
    suspend fun updateDirectoryFromThread(threadUrl: String, html: String, pageTitle: String): DirectoryUpdateResult? =
        withContext(Dispatchers.IO) {
            val doc = Jsoup.parse(html, YamiboRetrofit.absolute(threadUrl))
            val tid = MangaTitleCleaner.extractTidFromUrl(threadUrl) ?: return@withContext null
            val rawTitle = doc.selectFirst("#thread_subject")?.text()?.trim()?.ifBlank { null }
                ?: pageTitle.substringBefore(" - ").trim()
            val fid = fidOf(doc)?.also { synchronized(fidCache) { fidCache[tid] = it } }
            val author = doc.selectFirst("div[id^=post_] .authi a[href*=uid=]")
            val current = MangaChapterItem(
                tid = tid, rawTitle = rawTitle, url = threadUrlOf(tid),
                chapterNum = MangaTitleCleaner.extractChapterNumber(rawTitle) ?: 0f,
                authorUid = author?.attr("href")?.let { uidRegex.find(it)?.groupValues?.get(1) },
                authorName = author?.text()?.trim(), fid = fid
            )
            val cleanName = MangaTitleCleaner.getCleanBookName(rawTitle)
            var existing = findDirectoryByTid(tid) ?: loadDirectory(cleanName)
            // A name that still holds the clean name plus leftovers is a stale one: it moves
            if (existing != null && existing.cleanBookName != cleanName &&
                MangaTitleCleaner.matchesDirectoryCandidate(existing.cleanBookName, cleanName, null)
            ) existing = migrateStaleDirectory(existing, cleanName, true) ?: existing
            val now = System.currentTimeMillis()
            if (existing != null && existing.chapters.any { it.tid == tid } && now - existing.lastUpdateTime < REFRESH_MILLIS) {
                return@withContext DirectoryUpdateResult(existing, false)
            }
            val tag = doc.select(".ptg a[href*=mod=tag]").firstOrNull {
                MangaTitleCleaner.matchesDirectoryCandidate(it.text(), cleanName, null)
            }
            val strategy = existing?.strategy ?: if (tag != null) DirectoryStrategy.TAG else DirectoryStrategy.SEARCH
            val sourceKey = existing?.sourceKey ?: tag?.attr("href")?.let { tagIdRegex.find(it)?.groupValues?.get(1) } ?: cleanName
            val listed = listThreads(strategy, sourceKey, existing?.searchKeyword)
            val sourceFid = existing?.sourceFid ?: fid
            val found = filterChaptersBySourceFid(
                listed.orEmpty().filterNot(AdministrativeThreadFilter)
                    .filter(DirectoryMatchFilter(cleanName, existing?.searchKeyword)),
                sourceFid, true
            )
            val chapters = mergeAndSortChapters(
                filterChaptersByDirectoryConstraints(found, existing?.translationGroup, existing?.publisherUid, existing?.publisherName, true) + current,
                existing?.chapters.orEmpty()
            )
            val base = existing ?: MangaDirectory(cleanBookName = cleanName, strategy = strategy, sourceKey = sourceKey)
            val updated = base.copy(
                chapters = chapters,
                // A failed listing is tried again next time
                lastUpdateTime = if (listed != null) now else base.lastUpdateTime,
                sourceFid = sourceFid,
                isOneShot = chapters.size == 1 && current.chapterNum == 0f,
            )
            getFileLock(updated.cleanBookName).withLock { saveDirectory(updated) }
            knownTids = knownTids + chapters.map(TidSelector)
            DirectoryUpdateResult(updated, strategy == DirectoryStrategy.SEARCH && listed != null)
        }

    /** The threads of a tag page or a search (up to [MAX_LIST_PAGES] pages); null when it failed. */
    private suspend fun listThreads(strategy: DirectoryStrategy, sourceKey: String, keyword: String?): List<MangaChapterItem>? {
        var url: String? = when (strategy) {
            DirectoryStrategy.TAG -> "misc.php?mod=tag&id=$sourceKey&type=thread"
            DirectoryStrategy.SEARCH -> "search.php?mod=forum&srchtxt=${URLEncoder.encode(keyword ?: sourceKey, "utf-8")}&searchsubmit=yes"
        }
        val result = mutableListOf<MangaChapterItem>()
        var pages = 0
        while (url != null && pages++ < MAX_LIST_PAGES) {
            val html = runCatching { YamiboRetrofit.getText(url) }.getOrNull() ?: return null
            val doc = Jsoup.parse(html, YamiboRetrofit.absolute(url))
            // A forum message (search cooldown, unknown tag) instead of a list
            if (doc.selectFirst("#messagetext") != null) return if (result.isEmpty()) null else result
            result += threadsOf(doc)
            url = doc.selectFirst(".pg a.nxt")?.absUrl("href")?.ifEmpty { null }
        }
        return result
    }

    private fun threadsOf(doc: Document): List<MangaChapterItem> =
        doc.select("[id^=normalthread_]").mapNotNull { row ->
            val link = row.selectFirst("a.xst, a[href*=tid=]") ?: return@mapNotNull null
            val tid = MangaTitleCleaner.extractTidFromUrl(link.attr("href")) ?: return@mapNotNull null
            val title = link.text().trim()
            val author = row.selectFirst("cite a[href*=uid=], a[href*=uid=]")
            val fid = row.selectFirst("a[href*=fid=]")?.attr("href")?.let { fidRegex.find(it)?.groupValues?.get(1) }
            if (fid != null) synchronized(fidCache) { fidCache[tid] = fid }
            MangaChapterItem(
                tid = tid, rawTitle = title, url = threadUrlOf(tid),
                chapterNum = MangaTitleCleaner.extractChapterNumber(title) ?: 0f,
                authorUid = author?.attr("href")?.let { uidRegex.find(it)?.groupValues?.get(1) },
                authorName = author?.text()?.trim(), fid = fid
            )
        }

    private fun fidOf(doc: Document): String? =
        doc.select("#pt a[href*=fid=], a[href*=forumdisplay]").firstNotNullOfOrNull { fidRegex.find(it.attr("href"))?.groupValues?.get(1) }

    companion object {
        private const val REFRESH_MILLIS = 30 * 60 * 1000L
        private const val MAX_LIST_PAGES = 5
        private val uidRegex = Regex("""uid=(\d+)""")
        private val fidRegex = Regex("""fid=(\d+)""")
        private val tagIdRegex = Regex("""[?&]id=(\d+)""")

        @Volatile
        private var instance: DirectoryRepository? = null

        /** Threads known to stand in a directory (read when the repository lists its files). */
        @Volatile
        private var knownTids: Set<String> = emptySet()

        /** The process's repository; the first call reads the directory files' threads. */
        fun getInstance(context: Context): DirectoryRepository {
            val appContext = context.applicationContext
            instance?.takeIf { it.dir.parentFile == appContext.filesDir }?.let { return it }
            return synchronized(this) {
                DirectoryRepository(appContext).also { repo ->
                    instance = repo
                    knownTids = repo.dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().flatMapTo(HashSet()) { file ->
                        runCatching { JSON.parseObject(file.readText(), MangaDirectory::class.java).chapters.map(TidSelector) }
                            .getOrDefault(emptyList())
                    }
                }
            }
        }

        /** Whether the thread [tid] stands in a local directory. */
        fun isKnownTid(tid: String): Boolean = tid in knownTids

        fun threadUrlOf(tid: String): String = YamiboRetrofit.absolute("forum.php?mod=viewthread&tid=$tid")

        /**
         * The [chapters] that fit a directory's translation [group] and publisher ([uid] or
         * [name]); a null constraint lets every chapter pass. A chapter whose group or author is
         * unknown passes when [keepUnknown].
         */
        fun filterChaptersByDirectoryConstraints(
            chapters: List<MangaChapterItem>,
            group: String?,
            uid: String?,
            name: String?,
            keepUnknown: Boolean
        ): List<MangaChapterItem> = chapters.filter { c ->
            val chapterGroup = MangaTitleCleaner.extractTranslationGroup(c.rawTitle)
            val groupOk = group == null || chapterGroup?.let { it.contains(group) || group.contains(it) } ?: keepUnknown
            val publisherOk = when {
                uid != null -> c.authorUid?.let { it == uid } ?: c.authorName?.let { it == name } ?: keepUnknown
                name != null -> c.authorName?.let { it == name } ?: keepUnknown
                else -> true
            }
            groupOk && publisherOk
        }
    }
}
