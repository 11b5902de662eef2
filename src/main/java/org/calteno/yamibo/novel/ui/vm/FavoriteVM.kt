/*
 * Keeps the favourites page in one FavoriteState flow and keeps it in step with several outside
 * flows: the local favourite table, the cache index, the three update-check profile stores and the
 * engine's set of URLs being checked, each fed through a collector started in init. allFavorites
 * is the in-memory list from which updateUiList rebuilds the shown list, after category, hidden
 * flag and resolved type are applied. Network refreshes are numbered, so only the newest one
 * merges its result and clears the spinner. Deletes first go local and into a tombstone queue,
 * which is retried quietly at start and before each fetch.
 */
package org.calteno.yamibo.novel.ui.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy
import org.calteno.yamibo.novel.bean.NovelUpdateCheckProfile
import org.calteno.yamibo.novel.bean.OtherUpdateCheckProfile
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.ui.state.FavoriteState
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.favorite.FavoriteDeleteUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.favorite.TombstoneQueueUtil
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.updateCheck.MangaUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.NovelUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.OtherUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.UpdateCheckEngine
import org.calteno.yamibo.novel.util.updateCheck.UpdateCheckResult
import org.jsoup.Jsoup

/**
 * 收藏页的 ViewModel：本地收藏表的显示（分类、隐藏、选择）、从论坛刷新并合并、删除（失败时排队静默重试）、
 * 置顶、缓存信息、更新检查。许多步骤的实现在本包的同名扩展与 Action 类里，它们用到的成员为 internal。
 */
class FavoriteVM(context: Context) : ViewModel() {
    /** 回到收藏页时要做的刷新：LOCAL 只刷新缓存信息，SMART 再静默与论坛同步一次。 */
    enum class RefreshStrategy { NONE, LOCAL, SMART }

    /** 一个收藏在本地的小说缓存：页数与字节数。 */
    data class CacheInfo(val pageCount: Int, val totalBytes: Long)

    /** 漫画的目录信息（更新检查配置用）：帖子的标签页地址，没有标签时为 null。 */
    data class DirectoryInfo(val tagUrl: String?)

    /**
     * Only the application context is kept; it serves the cache singleton and the toasts shown
     * from background checks.
     */
    internal val applicationContext: Context = context.applicationContext
    internal val logTag = "FavoriteVM"
    /**
     * Every change goes through update, which re-applies the lambda if another coroutine changed
     * the state in between, so concurrent copies don't overwrite each other.
     */
    internal val _uiState = MutableStateFlow(FavoriteState())
    val uiState: StateFlow<FavoriteState> = _uiState
    /**
     * Serialises the coroutines that replace allFavorites: the refresh merge, delete, manga
     * progress and cached-page updates.
     */
    internal val stateMutex = Mutex()
    /**
     * The full list, with hidden items and type 3 included; favoriteList in the state is always
     * derived from it and never edited directly.
     */
    internal var allFavorites: List<Favorite> = emptyList()
    internal val localCache: LocalCacheUtil = LocalCacheUtil.getInstance(applicationContext)
    internal var batchUpdateCheckJob: Job? = null
    internal var classificationQueueJob: Job? = null
    /**
     * When each URL was first seen as being checked; mirrorUpdateCheckingUrls uses it to keep the
     * marker up for a minimum time.
     */
    internal val updateCheckVisibleSince = mutableMapOf<String, Long>()
    /**
     * The pending removal of the checking marker for each URL; there is at most one per URL, and
     * it is cancelled if the URL shows up again.
     */
    internal val updateCheckHideJobs = mutableMapOf<String, Job>()
    internal var updateCheckNovels: List<NovelUpdateCheckProfile> = emptyList()
    /**
     * Copied from the manga profile flow; a manga without a profile here is skipped by batch
     * checks and reports NO_UPDATE on single checks.
     */
    internal var updateCheckMangas: List<MangaUpdateCheckProfile> = emptyList()
    internal var updateCheckOthers: List<OtherUpdateCheckProfile> = emptyList()
    internal var lastSmartSyncTime = 0L

    /** 当前分类：-1 全部，1 小说，2 漫画。 */
    var currentCategory = -1
        private set

    /**
     * Backed by the state: reading gives the current set, and assigning replaces the whole set.
     */
    var selectedItems: Set<String>
        get() = _uiState.value.selectedItems
        set(value) = _uiState.update { it.copy(selectedItems = value) }

    /**
     * Raised by one on each refresh; a run whose number is no longer the latest neither merges nor
     * clears isRefreshing.
     */
    private var refreshGeneration = 0L
    private var refreshJob: Job? = null
    /**
     * Consumed once by setFavoritePageVisible and then reset to NONE.
     */
    private var nextResumeStrategy = RefreshStrategy.NONE

    /**
     * Each collector runs in viewModelScope until the ViewModel is cleared; deletes left in the
     * tombstone queue are retried once on IO at creation.
     */
    init {
        viewModelScope.launch { FavoriteUtil.favoriteFlow.collect(FavoriteListCollector(this@FavoriteVM)) }
        viewModelScope.launch { localCache.index.collect(FavoriteCacheIndexCollector(this@FavoriteVM)) }
        viewModelScope.launch { NovelUpdateCheckUtil.profilesFlow.collect(UpdateCheckNovelsCollector(this@FavoriteVM)) }
        viewModelScope.launch { MangaUpdateCheckUtil.profilesFlow.collect(UpdateCheckMangasCollector(this@FavoriteVM)) }
        viewModelScope.launch { OtherUpdateCheckUtil.profilesFlow.collect(UpdateCheckOthersCollector(this@FavoriteVM)) }
        viewModelScope.launch { UpdateCheckEngine.checkingUrls.collect(MirrorUrlsCollector(this@FavoriteVM)) }
        viewModelScope.launch(Dispatchers.IO) { retryPendingDeletesQuietly() }
    }

    /** 显示用的类型：手动选择的优先，其次已知类型，再次按版块探测的类型。 */
    private fun resolvedType(fav: Favorite): Int = fav.manualType ?: fav.type.takeIf { it != 0 } ?: fav.detectedType ?: 0

    /**
     * Only favourites whose shown type differs from the stored one are copied; allFavorites itself
     * keeps the stored type.
     */
    private fun resolvedFavorites() = allFavorites.map { f -> resolvedType(f).let { if (it == f.type) f else f.copy(type = it) } }

    /** 按分类、隐藏（管理模式下也显示）和类型“其他”（不显示）重建显示列表与各分类数量。 */
    internal fun updateUiList() {
        // Built once outside update, so the lambda reuses it if update retries.
        val all = resolvedFavorites()
        _uiState.update { state ->
            val shown = all.filter { it.type != 3 && (state.isInManageMode || !it.isHidden) }
            // The counts are taken over all shown items, not only the current category, so every
            // tab keeps its number.
            state.copy(
                favoriteList = if (currentCategory == -1) shown else shown.filter { it.type == currentCategory },
                categoryCounts = mapOf(-1 to shown.size, 1 to shown.count { it.type == 1 }, 2 to shown.count { it.type == 2 })
            )
        }
    }

    /**
     * The id is not checked; any value other than -1 filters by equality, so an unknown id gives
     * an empty list.
     */
    fun changeCategory(id: Int) {
        currentCategory = id
        updateUiList()
    }

    /**
     * The selection is cleared on each switch, and the list is rebuilt because hidden items show
     * or vanish with the mode.
     */
    fun toggleManageMode() {
        _uiState.update { it.copy(isInManageMode = !it.isInManageMode, selectedItems = emptySet()) }
        updateUiList()
    }

    /**
     * Flips one URL: selecting {a} and then toggling a gives the empty set.
     */
    fun toggleSelection(url: String) {
        _uiState.update { it.copy(selectedItems = if (url in it.selectedItems) it.selectedItems - url else it.selectedItems + url) }
    }

    fun toggleItemSelection(url: String) = toggleSelection(url)

    fun hideSelectedItems() {
        // The selection is read before launching, so changes made while the IO work runs don't
        // affect it.
        val items = selectedItems
        viewModelScope.launch(Dispatchers.IO) { hideSelectedItems(items) }
    }

    fun unhideSelectedItems() {
        val items = selectedItems
        viewModelScope.launch(Dispatchers.IO) { unhideSelectedItemsCoroutine(items) }
    }

    /**
     * Only a true value counts; the strategy is taken and reset first, so a second visible call
     * with no new strategy does nothing.
     */
    fun setFavoritePageVisible(visible: Boolean) {
        if (!visible) return
        val strategy = nextResumeStrategy
        nextResumeStrategy = RefreshStrategy.NONE
        when (strategy) {
            // SMART hands off to refreshListAfterDelay; LOCAL only recomputes the cache info from
            // the current index.
            RefreshStrategy.SMART -> viewModelScope.launch { refreshListAfterDelay(300L, false) }
            RefreshStrategy.LOCAL -> viewModelScope.launch { refreshCacheInfo() }
            RefreshStrategy.NONE -> Unit
        }
    }

    fun setNextResumeStrategy(strategy: RefreshStrategy) {
        nextResumeStrategy = strategy
    }

    /** 打开收藏前调用：回来时刷新缓存信息（阅读可能新缓存了页面）。 */
    fun updateStrategyBeforeNavigation(type: Int) {
        // The type argument is not read; every navigation sets LOCAL, which overwrites a SMART set
        // earlier.
        nextResumeStrategy = RefreshStrategy.LOCAL
    }

    // ---------- 从论坛刷新 ----------

    fun refreshList(showLoading: Boolean, isSmartSync: Boolean) = executeActualRefresh(showLoading, isSmartSync)

    internal fun executeActualRefresh(showLoading: Boolean, isSmartSync: Boolean) {
        // Each call cancels the running refresh and takes a new number. If run 1 is cancelled by
        // run 2, run 1's finally sees 1 ≠ 2 and leaves isRefreshing to run 2.
        val gen = ++refreshGeneration
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            if (showLoading) _uiState.update { it.copy(isRefreshing = true) }
            try {
                withContext(Dispatchers.IO) { executeActualRefreshFetch(isSmartSync, gen) }
            } finally {
                if (gen == refreshGeneration) _uiState.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * 先静默重试排队中的删除，再取论坛上的全部收藏合并进本地表。[isSilent]（智能同步）时不提示错误；
     * [gen] 已不是最新一次刷新时不合并。
     */
    internal suspend fun fetchAllFavoritesSuspend(isSilent: Boolean, isSmartSync: Boolean, gen: Long) {
        // The queued forum deletes are retried first, so deletes that now succeed are out of the
        // queue before the pending set is read.
        retryPendingDeletesQuietly()
        val remote = try {
            FavoriteUtil.fetchForumFavorites()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!isSilent) showNetworkStatusError()
            return
        }
        // A null result, as against an exception, is reported as a login problem.
        if (remote == null) {
            if (!isSilent) showLoginStatusError()
            return
        }
        // Checked again after the network call: if a newer refresh started meanwhile, this one
        // drops its result.
        if (gen != refreshGeneration) return
        // Tombstone entries have the form url|tid; only the URL part of each pending entry goes to
        // the merge.
        val pending = TombstoneQueueUtil.getPendingEntries().map { it.substringBefore("|") }.toSet()
        FavoriteUtil.mergeFavoritesSuspend(remote, pending)
        // The table is read back after the merge and swapped in under the lock, so the shown list
        // matches what was stored.
        val merged = FavoriteUtil.getFavoriteMapSuspend().values.toList()
        stateMutex.withLock {
            allFavorites = merged
            updateUiList()
        }
    }

    internal suspend fun retryPendingDeletesQuietly() = FavoriteVMRetryPendingDeletesQuietly().run()

    // ---------- 删除 ----------

    fun deleteFavorite(context: Context, fav: Favorite) = deleteFavorite(fav) { YamiboToast.show(context, it) }

    fun deleteFavorite(fav: Favorite, onResult: (String) -> Unit) =
        deleteFavorites(listOf(fav), onResult) { DeleteFavoriteNetworkErrorAction(this, onResult).run() }

    fun deleteSelectedItems(context: Context) = deleteSelectedFavorites { YamiboToast.show(context, it) }

    fun deleteSelectedFavorites(onMessage: (String) -> Unit) {
        // The selection is cleared before the delete runs, and only URLs still in allFavorites are
        // deleted.
        val selected = selectedItems
        selectedItems = emptySet()
        deleteFavorites(allFavorites.filter { it.url in selected }, onMessage) {
            DeleteSelectedFavoritesNetworkErrorAction(this, onMessage).run()
        }
    }

    /** 先从本地表删除并记入墓碑，再在论坛上删；论坛删除失败时留在墓碑里，之后静默重试。 */
    private fun deleteFavorites(favs: List<Favorite>, onMessage: (String) -> Unit, onNetworkError: () -> Unit) {
        // An empty list returns at once, with no message and no network call.
        if (favs.isEmpty()) return
        val urls = favs.map { it.url }.toSet()
        // Each entry pairs the URL with its thread id; when no tid can be extracted the part after
        // | is empty, so the entry is queued but no id is sent.
        val entries = favs.map { "${it.url}|${FavoriteUtil.extractTid(it.url).orEmpty()}" }
        viewModelScope.launch {
            // The items leave memory first, under the lock, before any disk or network work.
            stateMutex.withLock { allFavorites = allFavorites.filter { it.url !in urls } }
            val deleted = withContext(Dispatchers.IO) {
                // The tombstones are written before the local removal and the forum call, so a
                // delete cut off part way is still in the queue for the quiet retry.
                TombstoneQueueUtil.addEntries(entries)
                FavoriteUtil.removeFavoritesSuspend(urls)
                // Only the non-blank thread ids are sent, as one batch.
                FavoriteDeleteUtil.deleteFavoritesBatch(null, entries.map { it.substringAfter("|") }.filter { it.isNotBlank() })
                    .also { ok ->
                        if (ok) {
                            // Only on forum success are the tombstones dropped and the
                            // update-check profiles of each URL removed; on failure both stay.
                            TombstoneQueueUtil.removeEntries(entries)
                            urls.forEach { removeProfiles(it) }
                        }
                    }
            }
            // The list is rebuilt only on success. For more than one item the message carries the
            // count, so three items give the count 3.
            if (deleted) {
                updateUiList()
                onMessage(if (favs.size == 1) "删除成功" else "已删除 ${favs.size} 项收藏")
            } else {
                onNetworkError()
            }
        }
    }

    /**
     * The URL is removed from all three profile stores, whatever its type.
     */
    private suspend fun removeProfiles(url: String) {
        NovelUpdateCheckUtil.removeProfileSuspend(url)
        MangaUpdateCheckUtil.removeProfileSuspend(url)
        OtherUpdateCheckUtil.removeProfileSuspend(url)
    }

    // ---------- 置顶、类型、漫画进度 ----------

    fun togglePin(fav: Favorite) = togglePin(fav) {}

    fun togglePin(fav: Favorite, onDone: () -> Unit) {
        viewModelScope.launch {
            // The pin is moved first and onDone runs after it in the same coroutine, on the main
            // dispatcher.
            if (fav.isPinned) unpinToOriginalCoroutine(fav.url) else moveToTop(fav.url)
            onDone()
        }
    }

    fun setFavoriteTypeManually(fav: Favorite, targetType: Int, onMessage: (String) -> Unit = FavoriteVMSetFavoriteTypeManuallyNoOp) {
        viewModelScope.launch(Dispatchers.IO) { setFavoriteTypeManuallyCoroutine(fav, targetType, onMessage) }
    }

    internal fun setFavoriteTypeManuallyToast(type: Int, onToast: (String) -> Unit) =
        FavoriteVMSetFavoriteTypeManuallyToast(this, onToast, type).run()

    /** 记下漫画的阅读进度（lastMangaUrl、lastPage）。 */
    fun updateMangaProgress(updated: Favorite) {
        viewModelScope.launch {
            // Memory is updated first, then the record is saved on IO, then the UI is refreshed,
            // in that order.
            stateMutex.withLock { allFavorites = allFavorites.map { if (it.url == updated.url) updated else it } }
            withContext(Dispatchers.IO) { updateMangaProgressSave(updated) }
            updateMangaProgressUiUpdate()
        }
    }

    /** 记下漫画已缓存的图片页数、大小与地址。 */
    fun updateMangaCachedPages(url: String, pages: Int, bytes: Long, imageUrls: List<String>) {
        viewModelScope.launch {
            stateMutex.withLock {
                // The order is saved inside the lock, so the stored list is the same one just put
                // in memory.
                allFavorites = allFavorites.map {
                    if (it.url == url) it.copy(mangaCachedPages = pages, mangaCacheSize = bytes, mangaCacheUrls = imageUrls) else it
                }
                FavoriteUtil.saveFavoriteOrder(allFavorites)
            }
            updateMangaCachedPagesUiUpdate()
        }
    }

    /** 读帖子页得到所在版块，记入收藏（sourceFid、detectedType、标题）；取不到时返回 null。 */
    private suspend fun probeSourceFid(fav: Favorite): String? {
        // Parsed with the absolute URL as base, so relative links in the page resolve.
        val doc = Jsoup.parse(YamiboRetrofit.getText(fav.url), YamiboRetrofit.absolute(fav.url))
        // Takes the last breadcrumb link with fid= and its digits, so an href ending fid=12 gives
        // "12"; no such link or no digits returns null.
        val fid = doc.select("#pt a[href*=fid=]").lastOrNull()?.attr("href")
            ?.let { Regex("""fid=(\d+)""").find(it)?.groupValues?.get(1) } ?: return null
        // The current record is read back from the table rather than using fav, so fields changed
        // since are kept; a type of 0 is stored as null, and a URL not in the table stores nothing
        // but still returns fid.
        FavoriteUtil.getFavoriteMapSuspend()[fav.url]?.let {
            FavoriteUtil.updateFavoriteSuspend(it.copy(sourceFid = fid, detectedType = FavoriteUtil.typeOfFid(fid).takeIf { t -> t != 0 }))
        }
        // The title in the page, if found, is passed on to checkAndUpdateTitleSuspend.
        doc.selectFirst("#thread_subject")?.text()?.let { FavoriteUtil.checkAndUpdateTitleSuspend(fav.url, it) }
        return fid
    }

    internal suspend fun probeFavoriteTypeInBackground(fav: Favorite) {
        // Any failure of the probe is dropped; the UI update runs either way.
        runCatching { withContext(Dispatchers.IO) { probeSourceFid(fav) } }
        TypeProbeUiUpdate(this)()
    }

    /** 打开未识别的收藏前确定类型：按来源版块（未知时先读帖子页），小说区 1，漫画区 2，其他 3。 */
    suspend fun resolveFavoriteTypeForOpen(fav: Favorite): Int {
        // A blank sourceFid counts as unknown and triggers a page read; a network error in that
        // read reaches the caller.
        val fid = fav.sourceFid?.takeIf { it.isNotBlank() } ?: withContext(Dispatchers.IO) { probeSourceFid(fav) }
        // A forum with no known type, or no forum found, maps to 3, so the caller always gets 1, 2
        // or 3.
        return FavoriteUtil.typeOfFid(fid).takeIf { it != 0 } ?: 3
    }

    // ---------- 缓存 ----------

    suspend fun refreshCacheInfo() = refreshCacheInfo(localCache.index.value)

    /**
     * The raw URL is added as a second key only when it differs from the normalised one.
     */
    internal fun cacheAliasesForNormalizedUrl(normalizedUrl: String, rawUrl: String): List<String> =
        listOf(rawUrl).filter { it != normalizedUrl }

    /**
     * The normalised key is tried first, then the raw URL; entries with no pages are left out, and
     * three pages of 10, 20 and 30 bytes give CacheInfo(3, 60).
     */
    fun refreshCacheInfo(index: Map<String, LocalCacheUtil.CacheIndex>) {
        val info = allFavorites.mapNotNull { fav ->
            val norm = FavoriteUtil.normalizeUrl(fav.url)
            val entry = (listOf(norm) + cacheAliasesForNormalizedUrl(norm, fav.url)).firstNotNullOfOrNull { index[it] }
                ?.takeIf { it.pages.isNotEmpty() } ?: return@mapNotNull null
            fav.url to CacheInfo(entry.pages.size, entry.pages.values.sumOf { it.fileSize })
        }.toMap()
        _uiState.update { it.copy(cacheInfoMap = info) }
    }

    fun clearFavoriteCache(context: Context, fav: Favorite) = clearFavoriteCache(fav) { YamiboToast.show(context, it) }

    fun clearFavoriteCache(fav: Favorite, onMessage: (String) -> Unit) {
        // The action runs on IO with this ViewModel and the message callback.
        viewModelScope.launch(Dispatchers.IO) { ClearFavoriteCacheAction(fav, this@FavoriteVM, onMessage).run() }
    }

    // ---------- 更新检查 ----------

    fun clearBatchRefreshResult() = _uiState.update { it.copy(batchRefreshResult = null) }

    /** 按类型检查一个收藏：小说、漫画（有配置时）、其余按帖子。 */
    internal suspend fun runUpdateCheckForFavorite(fav: Favorite, @Suppress("UNUSED_PARAMETER") isManual: Boolean): UpdateCheckResult =
        when (fav.type) {
            // Novels go to the novel check; everything else, type 0 or 3, falls to the thread
            // check under else.
            1 -> NovelUpdateCheckUtil.check(fav)
            // A manga with no saved profile reports NO_UPDATE without any network call.
            2 -> updateCheckMangas.firstOrNull { it.url == fav.url }?.let { MangaUpdateCheckUtil.check(fav, it) }
                ?: UpdateCheckResult.NO_UPDATE
            else -> OtherUpdateCheckUtil.check(fav)
        }

    /** 逐个检查当前分类下显示的收藏（漫画只查已配置的），完成后给出结果提示。 */
    fun checkAllFavoritesForUpdates(category: Int) {
        // Hidden items are left out even in manage mode; for category 2 only manga with a profile
        // are kept, and -1 takes every type except 3.
        val items = resolvedFavorites().filter { f ->
            f.type != 3 && !f.isHidden && (category == -1 || f.type == category) &&
                (f.type != 2 || updateCheckMangas.any { it.url == f.url })
        }
        val label = when (category) {
            1 -> "小说"
            2 -> "漫画"
            else -> ""
        }
        // The batch running before is cancelled before the empty check, so an empty request also
        // stops it.
        batchUpdateCheckJob?.cancel()
        // Nothing to check, nothing to report (a refresh error toast stays on screen).
        if (items.isEmpty()) return _uiState.update { it.copy(isBatchChecking = false) }
        _uiState.update { it.copy(isBatchChecking = true) }
        // Stored before it starts, so batchUpdateCheckJob already refers to this job when its
        // block first runs.
        val job = viewModelScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            checkAllFavoritesForUpdatesBlock(items, this@FavoriteVM, items.map { it.url }.toSet(), label)
        }
        batchUpdateCheckJob = job
        job.start()
    }

    /** 重新检查上次检查失败的收藏。 */
    fun retryFailedUpdateChecks() {
        // A snapshot of the failed URLs; favourites gone since are missing from items, but the
        // whole URL set is passed on.
        val urls = _uiState.value.failedUpdateUrls
        val items = resolvedFavorites().filter { it.url in urls }
        viewModelScope.launch(Dispatchers.IO) { FavoriteVMRetryFailedUpdateChecks(items, this@FavoriteVM, urls).run(this) }
    }

    /**
     * A failure adds the URL to failedUpdateUrls and any other result removes it; the toast then
     * goes through applicationContext.
     */
    private fun runSingleCheck(fav: Favorite, check: suspend () -> UpdateCheckResult) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = check()
            _uiState.update {
                it.copy(failedUpdateUrls = if (result == UpdateCheckResult.FAILURE) it.failedUpdateUrls + fav.url else it.failedUpdateUrls - fav.url)
            }
            YamiboToast.show(
                applicationContext,
                when (result) {
                    UpdateCheckResult.UPDATED -> "发现更新：${fav.title}"
                    UpdateCheckResult.NO_UPDATE -> "暂无更新"
                    UpdateCheckResult.FAILURE -> "检查更新失败"
                }
            )
        }
    }

    /** 未识别的收藏先确定类型再检查。 */
    fun checkUpdateAfterTypeProbe(fav: Favorite) = runSingleCheck(fav) {
        // An unknown type is resolved first, and if that throws the item is checked as type 3; the
        // check is always made as manual.
        val type = if (fav.type == 0) runCatching { resolveFavoriteTypeForOpen(fav) }.getOrDefault(3) else fav.type
        runUpdateCheckForFavorite(fav.copy(type = type), true)
    }

    fun checkNovelUpdate(fav: Favorite) = runSingleCheck(fav) { NovelUpdateCheckUtil.check(fav) }

    fun checkOtherUpdate(fav: Favorite) = runSingleCheck(fav) { OtherUpdateCheckUtil.check(fav) }

    fun checkMangaUpdate(fav: Favorite) = runSingleCheck(fav) { runUpdateCheckForFavorite(fav.copy(type = 2), true) }

    /**
     * Keywords are joined with spaces, so ["a", "b"] gives "a b"; an empty list or a blank name
     * becomes null.
     */
    fun checkMangaUpdate(fav: Favorite, strategy: MangaUpdateCheckStrategy, keywords: List<String>, bookName: String) =
        checkMangaUpdate(fav, strategy, keywords.joinToString(" ").ifBlank { null }, bookName.ifBlank { null })

    /** 保存漫画的更新检查配置并按它检查。 */
    fun checkMangaUpdate(fav: Favorite, strategy: MangaUpdateCheckStrategy, keyword: String?, bookName: String?) = runSingleCheck(fav) {
        // hasUpdate, tagUrl and lastTid are kept from the old profile; without one, the new
        // profile starts with hasUpdate false and lastTid 0.
        val old = MangaUpdateCheckUtil.getProfile(fav.url)
        val profile = MangaUpdateCheckProfile(
            fav.url, old?.hasUpdate == true, strategy, keyword, bookName, old?.tagUrl, old?.lastTid ?: 0L
        )
        // Saved before checking, so the profile stays even if the check fails.
        MangaUpdateCheckUtil.saveProfileSuspend(profile)
        MangaUpdateCheckUtil.check(fav, profile)
    }

    fun getSearchCooldownRemainingMs(): Long = UpdateCheckEngine.searchCooldownRemainingMs()

    /** 取漫画的目录信息（标签页地址），在主线程回调；读不到时给 null。 */
    fun getDirectoryList(fav: Favorite, callback: (DirectoryInfo?) -> Unit) {
        viewModelScope.launch {
            // Any error gives a null info; a DirectoryInfo with a null tagUrl means the thread has
            // no tag. The callback runs on the main dispatcher of viewModelScope.
            val info = withContext(Dispatchers.IO) { runCatching { DirectoryInfo(MangaUpdateCheckUtil.findTagUrl(fav.url)) }.getOrNull() }
            callback(info)
        }
    }

    fun clearNovelUpdateCheckFlag(url: String) {
        viewModelScope.launch(Dispatchers.IO) { ClearNovelUpdateCheckFlagAction(url).run() }
    }

    fun clearMangaUpdateCheckFlag(url: String) {
        viewModelScope.launch(Dispatchers.IO) { ClearMangaUpdateCheckFlagAction(url).run() }
    }

    /** 检查中的标记至少显示一小会儿，避免一闪而过。 */
    internal fun mirrorUpdateCheckingUrls(urls: Set<String>) {
        // A URL first seen at 1000 ms that is gone at 1200 ms waits 1000 + 600 − 1200 = 400 ms
        // before its marker is removed; the wait is clamped to 0–600 ms.
        val now = System.currentTimeMillis()
        // getOrPut keeps the first sighting, and a URL that shows up again has its pending removal
        // cancelled.
        urls.forEach { url ->
            updateCheckVisibleSince.getOrPut(url) { now }
            updateCheckHideJobs.remove(url)?.cancel()
        }
        // New URLs are only added here; markers leave the set only when their wait ends.
        _uiState.update { it.copy(checkingUpdateUrls = it.checkingUpdateUrls + urls) }
        (updateCheckVisibleSince.keys - urls).filter { it !in updateCheckHideJobs }.forEach { url ->
            val remain = (updateCheckVisibleSince.getValue(url) + MIN_CHECKING_VISIBLE_MS - now).coerceIn(0L, MIN_CHECKING_VISIBLE_MS)
            // Started after it is stored, so a wait that ends at once still finds and drops its entry.
            val job = viewModelScope.launch(start = CoroutineStart.LAZY) { mirrorUpdateCheckingUrlsWait(remain, url) }
            updateCheckHideJobs[url] = job
            job.start()
        }
    }

    private companion object {
        /**
         * The shortest time, in milliseconds, that a checking marker stays on screen.
         */
        const val MIN_CHECKING_VISIBLE_MS = 600L
    }
}
