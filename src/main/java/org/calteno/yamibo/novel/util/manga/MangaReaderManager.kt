package org.calteno.yamibo.novel.util.manga

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.bean.MangaDirectory
import org.calteno.yamibo.novel.item.MangaPageItem

/**
 * The native manga reader's continuous page list: the chapters of a directory, read one after the
 * other. It starts with the chapter handed to the reader, appends the next chapter near its end,
 * and jumps to any chapter of the directory. [onChapterUnavailable] gets a chapter that has no
 * images or can't be loaded.
 */
class MangaReaderManager(
    private val context: Context,
    private val scope: CoroutineScope,
    startUrl: String,
    startTitle: String,
    startUrls: List<String>,
    private val onChapterUnavailable: (String) -> Unit = {},
) {
    /** Every loaded page, in reading order; [MangaPageItem.globalIndex] is the place in it. */
    val flatPages = mutableStateListOf<MangaPageItem>()

    /** The directory's chapters, by chapter number. */
    var chapters by mutableStateOf<List<MangaChapterItem>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    private val loadedChapters = mutableListOf<String>()
    private val failedChapters = mutableSetOf<String>()
    private var loadJob: Job? = null

    init {
        if (startUrls.isNotEmpty()) appendChapter(startUrl, startTitle, startUrls)
    }

    fun setDirectory(directory: MangaDirectory?) {
        chapters = directory?.chapters.orEmpty()
    }

    private fun tidOf(url: String) = MangaTitleCleaner.extractTidFromUrl(url) ?: url

    private fun indexInDirectory(chapterUrl: String): Int {
        val tid = tidOf(chapterUrl)
        return chapters.indexOfFirst { it.tid == tid }
    }

    fun chapterOf(chapterUrl: String): MangaChapterItem? = chapters.getOrNull(indexInDirectory(chapterUrl))

    fun prevChapterOf(chapterUrl: String): MangaChapterItem? =
        indexInDirectory(chapterUrl).takeIf { it > 0 }?.let { chapters[it - 1] }

    fun nextChapterOf(chapterUrl: String): MangaChapterItem? =
        indexInDirectory(chapterUrl).takeIf { it >= 0 }?.let { chapters.getOrNull(it + 1) }

    /** The first page of the chapter at [chapterUrl] in [flatPages], or null when it isn't loaded. */
    fun firstIndexOf(chapterUrl: String): Int? {
        val tid = tidOf(chapterUrl)
        return flatPages.firstOrNull { tidOf(it.chapterUrl) == tid }?.globalIndex
    }

    /**
     * Appends the chapter after the last loaded one. A chapter that failed before is tried again
     * only when [force].
     */
    fun loadNext(force: Boolean) {
        if (loadJob?.isActive == true) return
        val last = loadedChapters.lastOrNull() ?: return
        val next = nextChapterOf(last)?.url ?: return
        if (firstIndexOf(next) != null || (!force && next in failedChapters)) return
        loadJob = scope.launch {
            val (urls, title) = probe(next) ?: return@launch
            appendChapter(next, title, urls)
        }
    }

    /**
     * Brings the chapter at [url] into the list and gives [onScroll] its first page: at once when
     * it is loaded; the chapter after the loaded ones is appended; any other starts a new list.
     */
    fun jumpToChapter(url: String, onScroll: (Int) -> Unit) {
        firstIndexOf(url)?.let { return onScroll(it) }
        loadJob?.cancel()
        loadJob = scope.launch {
            val (urls, title) = probe(url) ?: return@launch onChapterUnavailable(url)
            val last = loadedChapters.lastOrNull()
            if (last == null || nextChapterOf(last)?.let { tidOf(it.url ?: "") } != tidOf(url)) {
                flatPages.clear()
                loadedChapters.clear()
            }
            appendChapter(url, title, urls)
            firstIndexOf(url)?.let(onScroll)
        }
    }

    private suspend fun probe(url: String): Pair<List<String>, String>? {
        isLoading = true
        try {
            var result: Pair<List<String>, String>? = null
            MangaProber().probeUrl(context, url, true, onSuccess = { urls, title, _ -> result = urls to title }, onFailure = {})
            if (result == null) failedChapters += url
            return result
        } finally {
            isLoading = false
        }
    }

    private fun appendChapter(chapterUrl: String, title: String, urls: List<String>) {
        val start = flatPages.size
        loadedChapters += chapterUrl
        flatPages.addAll(urls.mapIndexed { i, imageUrl ->
            MangaPageItem(chapterUrl, imageUrl, start + i, i, urls.size, title)
        })
    }
}
