/*
 * Loads the manga board a page at a time and turns each page's HTML into thread items. loadMore
 * fetches the page after the last one loaded, parseBoardPage reads its rows and page count, and
 * the new items are appended after dropping any whose tid is already listed. All state is held in
 * one MutableStateFlow. A failed fetch only clears the loading flag and sets an error, leaving the
 * page number unchanged, so the next call asks for the same page again.
 */
package org.calteno.yamibo.novel.ui.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.MangaHomeItem
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.repository.DirectoryRepository
import org.calteno.yamibo.novel.ui.state.MangaHomeState
import org.jsoup.Jsoup

/**
 * The manga board's threads, newest first, a board page at a time.
 */
class MangaHomeVM(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(MangaHomeState())
    val uiState: StateFlow<MangaHomeState> = _uiState

    init {
        // Reads the directories' threads, for each item's isInDb
        DirectoryRepository.getInstance(application)
        loadMore()
    }

    /** Loads the next board page, unless one is loading or the last one is in. */
    fun loadMore() {
        val state = _uiState.value
        // Page 0 means nothing is loaded yet, so the count check is skipped then; with page 3 of a
        // pageCount of 3, nothing more is fetched.
        if (state.isLoadingMore || (state.page > 0 && state.page >= state.pageCount)) return
        val page = state.page + 1
        // Set before launching, so a second call made while this fetch runs returns at once.
        _uiState.value = state.copy(isLoadingMore = true, error = null)
        viewModelScope.launch {
            val html = runCatching {
                YamiboRetrofit.getText("forum.php?mod=forumdisplay&fid=$MANGA_FID&orderby=dateline&page=$page&mobile=2")
            }.getOrElse {
                _uiState.value = _uiState.value.copy(isLoadingMore = false, error = "加载失败，请检查网络")
                return@launch
            }
            val (items, pageCount) = parseBoardPage(html)
            // Read again after the suspending fetch, so the merge builds on the latest state, not
            // the snapshot taken before launching.
            val current = _uiState.value
            val known = current.items.mapTo(HashSet()) { it.tid }
            _uiState.value = current.copy(
                items = current.items + items.filter { it.tid !in known },
                page = page,
                pageCount = pageCount,
                isLoadingMore = false,
            )
        }
    }

    companion object {
        const val MANGA_FID = "30"
        /**
         * Matches query-style and path-style thread links; only one of the two groups is filled
         * for a given match.
         */
        private val tidRegex = Regex("""[?&]tid=(\d+)|thread-(\d+)-""")
        private val dateRegex = Regex("""\d{4}-\d{1,2}-\d{1,2}(?:\s+\d{1,2}:\d{2})?""")
        private val pageCountRegex = Regex("""(?:共|/)\s*(\d+)\s*页""")

        /** The thread rows of a board page, and the board's page count. */
        internal fun parseBoardPage(html: String): Pair<List<MangaHomeItem>, Int> {
            val doc = Jsoup.parse(html, org.calteno.yamibo.novel.constant.RequestConfig.BASE_URL + "/")
            val forumName = doc.title().substringBefore(" - ").trim()
            val items = LinkedHashMap<String, MangaHomeItem>()
            for (link in doc.select("a[href]")) {
                val match = tidRegex.find(link.attr("href")) ?: continue
                // drop(1) skips the whole match, leaving the two groups; the non-empty one is the
                // tid.
                val tid = match.groupValues.drop(1).first { it.isNotEmpty() }
                val title = link.text().trim()
                // The first link with text wins for each tid, and LinkedHashMap keeps the order
                // the links appear in on the page.
                if (title.isEmpty() || tid in items) continue
                // The nearest enclosing row limits the author, date and cover lookups to this
                // thread's own entry.
                val row = link.parents().firstOrNull { it.tagName() == "li" || it.tagName() == "tr" || it.tagName() == "tbody" }
                items[tid] = MangaHomeItem(
                    tid = tid,
                    title = title,
                    url = link.absUrl("href").ifEmpty { link.attr("href") },
                    authorName = row?.selectFirst("a[href*=uid=]")?.text()?.trim().orEmpty(),
                    date = row?.let { dateRegex.find(it.text())?.value }.orEmpty(),
                    forumName = forumName,
                    coverUrl = row?.select("img[src]")?.firstOrNull { !it.attr("src").contains("avatar") }?.absUrl("src"),
                    isInDb = DirectoryRepository.isKnownTid(tid),
                    forumId = MANGA_FID,
                )
            }
            // Falls back to 1 when no page count is found, so loadMore stops after this page.
            val pageCount = pageCountRegex.find(doc.text())?.groupValues?.get(1)?.toIntOrNull() ?: 1
            return items.values.toList() to pageCount
        }
    }
}
