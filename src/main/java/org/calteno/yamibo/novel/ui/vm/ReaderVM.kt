package org.calteno.yamibo.novel.ui.vm

import android.content.Context
import android.graphics.Paint
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.houbb.opencc4j.util.ZhConverterUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.bean.ContentType
import org.calteno.yamibo.novel.bean.ReaderSettings
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.ui.page.parsePstatusTime
import org.calteno.yamibo.novel.ui.page.ReaderMemoryPrewarm
import org.calteno.yamibo.novel.ui.state.ChapterInfo
import org.calteno.yamibo.novel.ui.state.GlobalChapter
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.util.LanguageModeUtil
import org.calteno.yamibo.novel.util.SettingsUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.reader.AuthenticatedThreadPageLoader
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge
import org.calteno.yamibo.novel.util.reader.ValueUtil
import org.jsoup.Jsoup
import org.jsoup.nodes.TextNode

/**
 * The novel reader: loads a thread's forum pages (disk cache, memory, then the forum), cleans them
 * into text lines and images, lays them out as pages that fit the screen (or lines in the vertical
 * mode), caches the thread on disk page by page, indexes its chapters and saves the position.
 */
class ReaderVM(context: Context) : ViewModel() {
    private val appContext: Context = context.applicationContext
    internal val _uiState = MutableStateFlow(ReaderState())
    val uiState: StateFlow<ReaderState> = _uiState
    internal val _cachedPages = MutableStateFlow<Set<Int>>(emptySet())
    internal val localCache: LocalCacheUtil = LocalCacheUtil.getInstance(appContext)

    var url = ""
    internal var rawReaderUrl = ""
    internal var maxWidth = 0f
    internal var maxHeight = 0f
    internal var currentAuthorId: String? = null
    internal var loadRequestId = 0
    internal var globalIndexCollectorJob: Job? = null
    internal var favoriteCollectorJob: Job? = null
    internal var globalIndexUrl: String? = null
    internal val pageChapterTitles = mutableMapOf<Int, List<String>>()
    internal val diskCacheQueue: MutableList<Int> = java.util.Collections.synchronizedList(mutableListOf())
    internal var maxPageCalculated = 1
    internal var diskCacheIncludeImages = false

    /** True while a forum page is being switched to. */
    var showLoadingScrim = false
        private set

    private var externalCacheTitle: String? = null
    private var allowExternalCache = false
    private var currentHtml = ""
    private var rawContent: List<Content> = emptyList()
    private var pendingInitPage: Int? = null
    private var currentPageIndex = 0
    /**
     * The place a new layout opens at, when it is not where the reader stands: until the reader shows
     * it, page reports are from the old layout.
     */
    private var awaitingPage: Int? = null
    private var lineHeightRatio = 43f / 24f
    private var threadAuthor = ""
    private var threadSection = ""
    private var diskCacheUrl: String? = null
    private val memoryCache = mutableMapOf<Int, CacheData>()
    private val prewarmJobs = mutableMapOf<Int, Deferred<CacheData?>>()

    init {
        viewModelScope.launch { localCache.index.collect(CacheIndexCollector(this@ReaderVM)) }
        viewModelScope.launch {
            GlobalData.languageMode.collect { mode ->
                val translationMode = LanguageModeUtil.readerTranslationMode(mode)
                if (translationMode == _uiState.value.translationMode || currentHtml.isEmpty()) return@collect
                _uiState.value = _uiState.value.copy(translationMode = translationMode)
                applyLayout(reparseForTranslationMode(currentHtml))
            }
        }
    }

    // ---------------------------------------------------------------- opening

    fun firstLoad(url: String, availableHeight: Dp, screenWidth: Dp) =
        firstLoadReader(this, url, screenWidth.value, availableHeight.value)

    /**
     * Opens [url] laid out for the given size; a later call for the same thread with another size
     * only lays the text out again. A [jump] (from the thread's web page) picks the forum page and
     * reader page to open at.
     */
    fun loadContent(url: String, screenWidth: Dp, screenHeight: Dp, jump: ReaderReturnBridge.ReaderJump?) {
        if (this.url.isNotEmpty() && this.url == FavoriteUtil.normalizeUrl(url) && jump == null) {
            if (maxWidth != screenWidth.value || maxHeight != screenHeight.value) {
                maxWidth = screenWidth.value
                maxHeight = screenHeight.value
                relayout(currentPageIndex)
            }
            return
        }
        if (jump != null) {
            if (jump.allowCache) setExternalCacheIdentity(true, jump.cacheTitle)
            pendingJump = jump
        }
        firstLoad(url, screenHeight, screenWidth)
    }

    private var pendingJump: ReaderReturnBridge.ReaderJump? = null

    fun setExternalCacheIdentity(allow: Boolean, cacheTitle: String?) {
        allowExternalCache = allow
        externalCacheTitle = cacheTitle
    }

    /** After the settings are applied: the forum page to open, from the URL, a jump or the favorite's place. */
    internal fun loadWithSettings(initPage: Int?) {
        viewModelScope.launch {
            val favorite = FavoriteUtil.getFavoriteMapSuspend()[url]
            if (currentAuthorId == null) currentAuthorId = favorite?.authorId?.takeIf { it.isNotBlank() }
            val jump = pendingJump.also { pendingJump = null }
            val view = jump?.webPage ?: initPage ?: favorite?.lastView ?: 1
            pendingInitPage = when {
                jump != null -> jump.readerPageIndex
                initPage == null && favorite != null && favorite.lastView == view -> favorite.lastPage
                else -> null
            }
            _uiState.value = _uiState.value.copy(title = favorite?.title ?: "")
            onSetView(view.coerceAtLeast(1))
        }
    }

    /** Switches to forum page [view]. */
    fun onSetView(view: Int) {
        val requestId = ++loadRequestId
        showLoadingScrim = true
        _uiState.value = _uiState.value.copy(isLoading = true, isError = false)
        viewModelScope.launch { onSetView(requestId, view) }
    }

    fun retry() = onSetView(_uiState.value.currentView)

    fun retryLoad() = retry()

    /** The footer at the end of a forum page: go on with the next one. */
    fun loadNextView() {
        val state = _uiState.value
        if (!showLoadingScrim && state.currentView < state.maxWebView) onSetView(state.currentView + 1)
    }

    internal suspend fun loadLocalData(view: Int): CacheData? = onSetViewLocalData(view)

    internal fun readerIdentityAliases(): List<String> = listOf(rawReaderUrl).filter { it.isNotEmpty() && it != url }

    internal fun isCurrentReaderCache(data: CacheData?): Boolean =
        data != null && (currentAuthorId == null || data.authorId == null || data.authorId == currentAuthorId)

    internal fun cacheTitleForDisk(): String? = externalCacheTitle.takeIf { allowExternalCache }
        ?: _uiState.value.title.takeIf { it.isNotBlank() }

    private fun getMemoryCache(view: Int, callback: (CacheData?) -> Unit) = callback(memoryCache[view])

    internal suspend fun getMemoryCacheCompat(view: Int): CacheData? =
        suspendCancellableCoroutine { cont -> getMemoryCache(view, MemoryCacheCompatCallback(cont)) }

    internal suspend fun awaitInFlightMemoryPrewarm(view: Int): CacheData? =
        runCatching { prewarmJobs[view]?.await() ?: ReaderMemoryPrewarm.await(url, view) }.getOrNull()

    /** Loads forum page [view] ahead while the reader nears the end of the current one. */
    private fun prewarm(view: Int) {
        if (view > _uiState.value.maxWebView || memoryCache.containsKey(view) || prewarmJobs.containsKey(view)) return
        prewarmJobs[view] = viewModelScope.async {
            runCatching { loadFromApiBounded(view) }.getOrNull()
                ?.let { (html, maxPage, _) -> CacheData(view, html, maxPage, currentAuthorId) }
        }
    }

    // ---------------------------------------------------------------- the forum

    internal suspend fun loadFromApi(view: Int): Triple<String, Int?, String> {
        val tid = FavoriteUtil.extractTid(url) ?: throw java.io.IOException("not a thread: $url")
        val loaded = AuthenticatedThreadPageLoader.loadReaderPage(tid, view, currentAuthorId ?: "", appContext)
        if (loaded.authorId != null && loaded.authorId != currentAuthorId) {
            currentAuthorId = loaded.authorId
            SyncFavoriteAuthor(this, loaded).execute()
        }
        return Triple(loaded.html, loaded.maxPage, loaded.formhash)
    }

    internal suspend fun loadFromApiBounded(view: Int): Triple<String, Int, String> = loadFromApiBoundedOnIo(view)

    /** Forum page [view] from the forum (saved to the disk cache), with the page count and form hash. */
    internal suspend fun loadFromApiBoundedPage(view: Int): Triple<String, Int, String> {
        val (html, maxPage, formhash) = LoadFromApiCall(this, view).execute()
        val pages = (maxPage ?: 1).coerceAtLeast(1)
        SavePageForLoadedView(this, view, CacheData(view, html, pages, currentAuthorId)).execute()
        return Triple(html, pages, formhash)
    }

    /** Shows forum page [targetView] from [html], or the error screen when it failed. */
    internal suspend fun loadFinished(
        success: Boolean,
        html: String,
        error: String?,
        maxPage: Int,
        newFormHash: String? = null,
        fromCache: Boolean = false,
        initPage: Int? = null,
        targetView: Int,
    ) {
        showLoadingScrim = false
        if (!success) {
            _uiState.value = _uiState.value.copy(isLoading = false, isError = true, errorMessage = error, currentView = targetView)
            return
        }
        maxPageCalculated = maxPage.coerceAtLeast(1)
        _uiState.value = _uiState.value.copy(maxWebView = maxPageCalculated)
        val (list, chapters) = LoadFinishedPageContent(this, html, targetView, fromCache).execute()
        memoryCache[targetView] = CacheData(targetView, html, maxPageCalculated, currentAuthorId)
        val start = (pendingInitPage ?: initPage ?: 0).coerceIn(0, (list.size - 1).coerceAtLeast(0))
        pendingInitPage = null
        awaitingPage = start.takeIf { it != currentPageIndex }
        currentPageIndex = start
        _uiState.value = _uiState.value.copy(
            htmlList = list, chapterList = chapters ?: emptyList(), initPage = start, currentView = targetView,
            isLoading = false, isError = false, authorId = currentAuthorId
        )
        if (globalIndexUrl != url) {
            globalIndexUrl = url
            globalIndexCollectorJob = viewModelScope.launch { localCache.index.collect(GlobalIndexCollector(this@ReaderVM)) }
        }
        if (diskCacheUrl != url) {
            diskCacheUrl = url
            loadNextPageForDiskCache(true)
        }
    }

    /**
     * Fetches the current forum page again when one of its posts was edited after the page was
     * cached, and shows the new text at the same reader page.
     */
    fun forceRefreshCurrentPage() {
        val view = _uiState.value.currentView
        viewModelScope.launch {
            val cached = loadLocalData(view) ?: return@launch
            val edited = runCatching { newestEditTime(loadFromApi(view).first) }.getOrNull() ?: return@launch
            if (edited > cached.timestamp) ForceRefreshCurrentPageJob(this@ReaderVM, view, currentPageIndex).execute()
        }
    }

    /** The newest "本帖最后由 … 于 TIME 编辑" time of a page (epoch millis, the forum's zone), or 0. */
    private fun newestEditTime(html: String): Long =
        Jsoup.parse(html).select("i.pstatus").mapNotNull { parsePstatusTime(it.text()) }.maxOrNull() ?: 0L

    // ---------------------------------------------------------------- disk cache of the whole thread

    /** Caches the thread's forum pages one after another; [restart] queues every page not cached yet. */
    internal fun loadNextPageForDiskCache(restart: Boolean) {
        if (restart) {
            diskCacheQueue.clear()
            diskCacheQueue += (1..maxPageCalculated).filter { it !in _cachedPages.value }
        }
        val pageNum = diskCacheQueue.firstOrNull() ?: return
        val forUrl = url
        viewModelScope.launch(Dispatchers.IO) {
            if (forUrl != url) return@launch
            val inMemory = memoryCache[pageNum]
            if (inMemory != null) {
                saveMemoryPageToDiskCache(pageNum, inMemory)
                finishDiskCachePage(pageNum)
                return@launch
            }
            val tid = FavoriteUtil.extractTid(url)
            val loaded = tid?.let {
                runCatching { AuthenticatedThreadPageLoader.loadReaderPage(it, pageNum, currentAuthorId ?: "", appContext) }.getOrNull()
            }
            if (loaded != null) processLoadedDiskCachePage(pageNum, loaded) else processUnloadedDiskCachePage(pageNum)
        }
    }

    /** Saves [html] (when there is one) as page [pageNum], then goes on with the queue. */
    internal suspend fun processDiskCachePage(pageNum: Int, html: String, maxPage: Int) {
        if (html.isNotEmpty()) {
            localCache.savePage(url, pageNum, CacheData(pageNum, html, maxPage, currentAuthorId), diskCacheIncludeImages, cacheTitleForDisk())
        }
        finishDiskCachePage(pageNum)
    }

    internal fun updateCachedPagesFromIndex(index: Map<String, LocalCacheUtil.CacheIndex>) {
        _cachedPages.value = (listOf(url) + readerIdentityAliases()).flatMap { index[it]?.pages?.keys ?: emptySet() }.toSet()
    }

    /** The thread's chapters, from every forum page cached on disk. */
    internal suspend fun indexCachedPages() {
        val forUrl = url
        val pages = (listOf(url) + readerIdentityAliases()).flatMap { localCache.index.value[it]?.pages?.keys ?: emptySet() }
            .toSortedSet()
        val chapters = pages.flatMap { page ->
            val data = IndexCachedPagesData(this, page).execute() ?: return@flatMap emptyList()
            val titles = IndexCachedPagesContent(this, data, _uiState.value.translationMode).execute()
                .filter { isHeading(it) }.map { it.data }
            pageChapterTitles[page] = titles
            titles.mapIndexed { i, title -> GlobalChapter(page, i, title) }
        }
        if (forUrl != url) return
        _uiState.value = _uiState.value.copy(
            globalChapters = chapters,
            globalChapterIndexing = pages.size < _uiState.value.maxWebView
        )
    }

    /** Asks the thread's web page to compare the current forum page with its cached copy. */
    fun scheduleDiskCacheRefresh() {
        ReaderReturnBridge.pendingCacheRefresh = ReaderReturnBridge.PendingCacheRefresh(
            url, _uiState.value.currentView, currentAuthorId, cacheTitleForDisk()
        )
    }

    // ---------------------------------------------------------------- text

    /** The forum page's posts as text lines (chapter headings marked) and, with [loadImages], images. */
    internal fun parseHtmlToContentList(html: String, translationMode: Int, loadImages: Boolean): List<Content> {
        val doc = Jsoup.parse(html)
        val result = mutableListOf<Content>()
        var chapter: String? = null
        for (post in doc.select("[id^=postmessage_]")) {
            post.select("i.pstatus").remove()
            post.select("img").forEach { img ->
                val src = img.attr("file").ifBlank { img.attr("zoomfile") }.ifBlank { img.attr("src") }
                img.replaceWith(TextNode("\n\u0001" + YamiboRetrofit.absolute(src) + "\n"))
            }
            post.select("br").forEach { it.replaceWith(TextNode("\n")) }
            for (raw in post.wholeText().replace("\r", "").split('\n')) {
                var line = raw.trimEnd().trimStart(' ', '\t', '\u00a0')
                if (line.isEmpty()) continue
                if (line.startsWith('\u0001')) {
                    if (loadImages) result += Content(line.substring(1), ContentType.IMG, chapter)
                    continue
                }
                if (translationMode == 1) line = ZhConverterUtil.toTraditional(line)
                val heading = if (HEADING.matches(line)) EpisodeHeadingNormalizer(line).takeIf(NonBlankFilter) else null
                if (heading != null) chapter = heading
                result += Content(heading ?: line, ContentType.TEXT, chapter)
            }
        }
        return result
    }

    /** Parses [html] as forum page [targetView] into the content that [paginateContent] lays out. */
    internal fun parseHtmlToContent(html: String, targetView: Int) {
        currentHtml = html
        val doc = Jsoup.parse(html)
        doc.selectFirst("#thread_subject")?.text()?.takeIf { it.isNotBlank() }?.let {
            _uiState.value = _uiState.value.copy(title = it)
        }
        threadAuthor = doc.selectFirst("#postlist .authi a[href*=uid=]")?.text() ?: threadAuthor
        threadSection = doc.select("#pt a[href*=forumdisplay]").lastOrNull()?.text() ?: threadSection
        rawContent = parseHtmlToContentList(html, _uiState.value.translationMode, _uiState.value.loadImages)
        _uiState.value = _uiState.value.copy(currentView = targetView)
    }

    internal fun preloadRawVersion(targetView: Int, html: String): Int = 31 * targetView + html.hashCode()

    /**
     * Lays the parsed content out for the screen: pages of lines (paged mode) or single lines
     * (vertical mode); a chapter starts a new page. A footer item follows when more forum pages
     * come after [targetView].
     */
    @Suppress("UNUSED_PARAMETER")
    internal fun paginateContent(
        fromCache: Boolean = false,
        targetView: Int = _uiState.value.currentView,
        raw: List<Content> = rawContent,
        rawVersion: Int? = null,
    ): Pair<List<Content>, List<ChapterInfo>> {
        val state = _uiState.value
        val density = appContext.resources.displayMetrics.density
        val paint = Paint().apply {
            textSize = ValueUtil.spToPx(state.fontSize)
            letterSpacing = if (textSize > 0) ValueUtil.spToPx(state.letterSpacing) / textSize else 0f
        }
        val widthPx = ((maxWidth - 2 * state.padding.value) * density).coerceAtLeast(paint.textSize * 4)
        // The paged text area lies between the 24 dp chapter row and the 95 dp footer.
        val linesPerPage = (((maxHeight - 24f - 95f) * density) / ValueUtil.spToPx(state.lineHeight)).toInt().coerceAtLeast(1)
        val items = mutableListOf<Content>()
        val chapters = mutableListOf<ChapterInfo>()
        val pageLines = mutableListOf<String>()
        var pageChapter: String? = null
        fun flush() {
            if (pageLines.isEmpty()) return
            items += Content(pageLines.joinToString("\n"), ContentType.TEXT, pageChapter)
            pageLines.clear()
        }
        for (content in raw) {
            if (isHeading(content)) {
                if (!state.isVerticalMode) flush()
                chapters += ChapterInfo(items.size, content.data)
            }
            if (content.type == ContentType.IMG) {
                flush()
                items += content
                continue
            }
            val lines = breakLines(content.data, paint, widthPx)
            if (state.isVerticalMode) {
                lines.forEachIndexed { i, l -> items += Content(l, ContentType.TEXT, content.chapterTitle, i == lines.lastIndex) }
                items += Content("", ContentType.TEXT, content.chapterTitle)
                continue
            }
            for (line in lines) {
                if (pageLines.count { it.isNotEmpty() } >= linesPerPage) flush()
                if (pageLines.isEmpty()) pageChapter = content.chapterTitle
                pageLines += line
            }
            pageLines += ""
        }
        flush()
        if (targetView < state.maxWebView) items += Content("正在加载下一页…", ContentType.TEXT, "footer")
        return items to chapters
    }

    private fun breakLines(text: String, paint: Paint, widthPx: Float): List<String> {
        val lines = mutableListOf<String>()
        var start = 0
        for (i in text.indices) {
            // The line measured whole, as it is drawn: with the letter spacing between its characters.
            if (paint.measureText(text, start, i + 1) > widthPx && i > start) {
                lines += text.substring(start, i)
                start = i
            }
        }
        lines += text.substring(start)
        return lines
    }

    private fun isHeading(content: Content) = content.type == ContentType.TEXT && content.chapterTitle != null && content.data == content.chapterTitle

    private fun applyLayout(layout: Pair<List<Content>, List<ChapterInfo>>, pageIndex: Int = currentPageIndex) {
        val old = _uiState.value.htmlList.size.coerceAtLeast(1)
        val (list, chapters) = layout
        val start = (pageIndex.toLong() * list.size / old).toInt().coerceIn(0, (list.size - 1).coerceAtLeast(0))
        awaitingPage = start.takeIf { it != currentPageIndex }
        currentPageIndex = start
        _uiState.value = _uiState.value.copy(htmlList = list, chapterList = chapters, initPage = start)
    }

    private fun relayout(pageIndex: Int) {
        if (rawContent.isEmpty()) return
        viewModelScope.launch { applyLayout(repaginate(), pageIndex) }
    }

    // ---------------------------------------------------------------- settings

    internal fun updateFontRatios() {
        val state = _uiState.value
        lineHeightRatio = state.lineHeight.value / state.fontSize.value
    }

    /** A new font size; the line height keeps its ratio to it (within 1.2× to 2×). */
    fun setFontSize(size: TextUnit) {
        val font = size.value.coerceIn(14f, 34f)
        val line = (font * lineHeightRatio).coerceIn((font * 1.2f).coerceAtLeast(17f), (font * 2f).coerceAtMost(68f))
        _uiState.value = _uiState.value.copy(fontSize = font.sp, lineHeight = line.sp)
        relayout(currentPageIndex)
    }

    fun setLineHeight(height: TextUnit) {
        _uiState.value = _uiState.value.copy(lineHeight = height)
        updateFontRatios()
        relayout(currentPageIndex)
    }

    fun setPadding(padding: Dp) {
        _uiState.value = _uiState.value.copy(padding = padding.value.coerceIn(4f, 40f).dp)
        relayout(currentPageIndex)
    }

    fun setReadingMode(vertical: Boolean) {
        _uiState.value = _uiState.value.copy(isVerticalMode = vertical)
        saveSettings(currentPageIndex)
    }

    /** The settings panel's image switch: loading images. */
    fun setImageScaling(enabled: Boolean) = toggleLoadImages(enabled)

    fun toggleLoadImages(enabled: Boolean) {
        if (enabled == _uiState.value.loadImages) return
        _uiState.value = _uiState.value.copy(loadImages = enabled)
        persistSettings()
        if (currentHtml.isNotEmpty()) viewModelScope.launch { applyLayout(reparseForImageSetting(currentHtml)) }
    }

    /** Stores the settings and lays the text out again, keeping the reader at [currentPageIndex]. */
    fun saveSettings(currentPageIndex: Int) {
        persistSettings()
        relayout(currentPageIndex)
    }

    private fun persistSettings() {
        val state = _uiState.value
        SettingsUtil.saveSettings(
            ReaderSettings(
                ValueUtil.spToPx(state.fontSize), ValueUtil.spToPx(state.lineHeight), state.padding.value,
                state.loadImages, state.isVerticalMode
            )
        )
    }

    fun toggleChapterDrawer(show: Boolean) {
        _uiState.value = _uiState.value.copy(showChapterDrawer = show)
    }

    // ---------------------------------------------------------------- position

    fun onPageChange(pagerState: PagerState, scope: CoroutineScope) {
        onReaderPage(pagerState.currentPage)
    }

    fun onVerticalPageSettled(index: Int) {
        // The items that fit below the list's item [index] (htmlList[index] after the title item), by
        // the heights they are drawn at: an empty line is a gap a third of a line high.
        val line = ValueUtil.spToPx(_uiState.value.lineHeight).coerceAtLeast(1f)
        var room = maxHeight * appContext.resources.displayMetrics.density - line
        val visibleLines = _uiState.value.htmlList.drop(index)
            .takeWhile { room -= if (it.data.isEmpty()) line / 3 else line; room >= 0 }.size
        onReaderPage(index, visibleLines)
    }

    private fun onReaderPage(index: Int, lookAhead: Int = 0) {
        if (awaitingPage == index) awaitingPage = null
        currentPageIndex = index
        val list = _uiState.value.htmlList
        if (awaitingPage != null) return
        if (index + lookAhead >= list.size - 3) prewarm(_uiState.value.currentView + 1)
        if (index + lookAhead >= list.lastIndex && list.lastOrNull()?.chapterTitle == "footer") loadNextView()
    }

    /** Saves where the reader stands: in the favorite (page, forum page, chapter) and in the history. */
    fun saveCurrentHistory() {
        val state = _uiState.value
        if (url.isEmpty() || state.htmlList.isEmpty()) return
        val chapter = state.htmlList.getOrNull(currentPageIndex)?.chapterTitle?.takeIf { it != "footer" } ?: ""
        val page = currentPageIndex
        val forUrl = url
        CoroutineScope(Dispatchers.IO).launch {
            saveHistory(forUrl, page, state.currentView, chapter, currentAuthorId ?: "")
            HistoryUtil.addOrUpdateHistory(forUrl, state.title, threadAuthor, threadSection)
        }
    }

    private companion object {
        val HEADING = Regex(
            """(第[0-9０-９零〇一二三四五六七八九十百千两兩]+[章话話回节節卷部集篇]|序章|楔子|终章|終章|尾声|尾聲|番外|后记|後記)(\s.{0,30})?"""
        )
    }
}
