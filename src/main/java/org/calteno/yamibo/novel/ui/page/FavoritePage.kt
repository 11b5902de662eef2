/*
 * Shows the favorites screen. It reads one UI state from the favorites view model and builds three
 * things from it: per-URL lookups of update-check entries, a search-filtered list and the category
 * tabs. Every user action goes back to that view model: pull to refresh, switching category,
 * pinning, choosing a type, deleting, clearing cache and setting up manga update checks.
 * Remembered local flags drive the dialogs, the refresh toasts, the delayed empty state and the
 * manga probe, and effects keep them in step. A pull marks a manual session and a pending full
 * check, the full check starts once refreshing turns false, and novel or manga URLs that appear in
 * the meantime are counted for a follow-up toast.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.R
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.theme.YamiboColors
import org.calteno.yamibo.novel.ui.theme.YellowLightLight
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.vm.ViewModelFactory
import org.calteno.yamibo.novel.ui.widget.OnboardingOverlay
import org.calteno.yamibo.novel.ui.widget.OnboardingStep
import org.calteno.yamibo.novel.ui.widget.TopBar
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.ui.widget.favorite.FavoriteTopSearchField
import org.calteno.yamibo.novel.util.OnboardingUtil
import org.calteno.yamibo.novel.util.darkModeColor
import org.calteno.yamibo.novel.util.darkThemeColor
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

// 空列表确认前的延迟
private const val EMPTY_STATE_CONFIRM_DELAY_MS = 1500L

/**
 * Key shared by the persistent progress toast and every dismiss call, so they all refer to the
 * same toast. Because it is internal, other files in the module can dismiss that toast too.
 */
internal const val FAVORITE_REFRESH_TOAST_KEY = "favorite_refresh"

/**
 * With no view model passed in, one is built by ViewModelFactory from the application context and
 * scoped to the current ViewModelStoreOwner. navController is handed on to the manga probe and to
 * the list content.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun FavoritePage(
    favoriteVM: FavoriteVM = viewModel(factory = ViewModelFactory(LocalContext.current.applicationContext)),
    navController: NavController,
) {
    // Both the State object and its delegated value are kept. The holder itself is passed to
    // FavoriteListContent as uiState, while this page reads its fields from the value.
    val uiStateHolder = favoriteVM.uiState.collectAsState()
    val uiState by uiStateHolder
    // These locals are snapshots taken on each recomposition, so each use below sees the state of
    // the current composition.
    val favoriteList = uiState.favoriteList
    val categoryCounts = uiState.categoryCounts
    val isRefreshing = uiState.isRefreshing
    val isInManageMode = uiState.isInManageMode
    val selectedItems = uiState.selectedItems
    val updateCheckNovels = uiState.updateCheckNovels
    val updateCheckMangas = uiState.updateCheckMangas
    val updateCheckOthers = uiState.updateCheckOthers
    val failedUpdateUrls = uiState.failedUpdateUrls

    // Maps each favorite URL to its stored update-check entry and is rebuilt only when that list
    // changes. If two entries share a URL, associateBy keeps the last one.
    val novelStrategyMap = remember(updateCheckNovels) {
        updateCheckNovels.associateBy { it.url }
    }

    val mangaStrategyMap = remember(updateCheckMangas) {
        updateCheckMangas.associateBy { it.url }
    }

    val otherStrategyMap = remember(updateCheckOthers) {
        updateCheckOthers.associateBy { it.url }
    }

    // Reset from the state on every recomposition. The resume observer below assigns the freshly
    // loaded map to it after refreshCacheInfo.
    var cacheInfoMap = uiState.cacheInfoMap

    // 待在下次 isRefreshing 转 false 时执行的全量检查
    var pendingFullCheck by remember { mutableStateOf(false) }
    // True from a pull to refresh until the batch-result effect has finished. It gates both the
    // counting of new favorites and the follow-up toast.
    var isManualRefreshSession by remember { mutableStateOf(false) }
    // Number of new novel or manga URLs seen during the current manual session. It is reset when a
    // pull starts and again after the follow-up toast.
    var manualRefreshNewFavoriteCount by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so cache info loads once when the page enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        favoriteVM.refreshCacheInfo()
    }

    // Reruns on every change of isRefreshing, but the full check fires only on the true-to-false
    // edge after a pull set pendingFullCheck. The flag is cleared first so the check fires once.
    // Example: a pull makes refreshing true and pendingFullCheck true; when the list refresh ends,
    // refreshing turns false and all favorites in favoriteVM.currentCategory are checked.
    LaunchedEffect(isRefreshing) {
        if (!isRefreshing && pendingFullCheck) {
            pendingFullCheck = false
            favoriteVM.checkAllFavoritesForUpdates(favoriteVM.currentCategory)
        }
    }

    // One flag for the whole refresh cycle. It stays true in the gap where isRefreshing has
    // dropped but pendingFullCheck is still set, so the progress toast doesn't flicker off before
    // the batch check begins.
    val isRefreshOrChecking =
        isRefreshing || pendingFullCheck || uiState.isBatchChecking
    // Acts only on the flag's edges: showPersistent when the cycle starts and dismiss when it
    // ends, both under the same key.
    LaunchedEffect(isRefreshOrChecking) {
        if (isRefreshOrChecking) {
            YamiboToast.showPersistent(FAVORITE_REFRESH_TOAST_KEY, "正在刷新收藏")
        } else {
            YamiboToast.dismiss(FAVORITE_REFRESH_TOAST_KEY)
        }
    }

    // 手动刷新时，稍等再显示本次发现的新收藏数
    LaunchedEffect(uiState.batchRefreshResult) {
        // Null means no result is waiting, so nothing happens on the first run or right after the
        // result is cleared.
        val message = uiState.batchRefreshResult ?: return@LaunchedEffect
        // The progress toast is removed first so the result message replaces it rather than
        // sitting beside it.
        YamiboToast.dismiss(FAVORITE_REFRESH_TOAST_KEY)
        YamiboToast.show(message = message)
        // Clearing the result changes this effect's key and so cancels this run: it is cleared
        // only once the run has nothing left to do.
        // Only a manual pull gets the follow-up count. The 2 s wait gives the first toast time on
        // screen before the second one appears.
        if (!isManualRefreshSession) {
            favoriteVM.clearBatchRefreshResult()
            return@LaunchedEffect
        }
        delay(YamiboToast.LENGTH_SHORT)
        // With zero new favorites no second toast appears, but the session still ends, the count
        // resets and the result is cleared.
        if (manualRefreshNewFavoriteCount > 0) {
            YamiboToast.show(message = "发现 $manualRefreshNewFavoriteCount 条新收藏")
        }
        manualRefreshNewFavoriteCount = 0
        isManualRefreshSession = false
        favoriteVM.clearBatchRefreshResult()
    }

    // 告知 VM 收藏页是否可见
    DisposableEffect(Unit) {
        // Marks the page visible when it enters composition. FavoriteRefreshDisposable(favoriteVM)
        // is returned as this effect's result, so its dispose step runs when the page leaves
        // composition.
        favoriteVM.setFavoritePageVisible(true)
        FavoriteRefreshDisposable(favoriteVM)
    }

    // False when GlobalData.currentUid is empty or only whitespace. It is passed as the onboarding
    // overlay's last argument.
    val hasUid = GlobalData.currentUid.isNotBlank()
    // Five tip steps registered under OnboardingUtil.Page.FAVORITE.
    OnboardingOverlay(
        OnboardingUtil.Page.FAVORITE,
        listOf(
            OnboardingStep(
                "收藏管理小提示",
                "长按收藏项弹出菜单：置顶、检查更新、清理缓存、删除都在这里。"
            ),
            OnboardingStep(
                "收藏管理小提示",
                "点击右上角「管理」图标进入批量管理模式，可以全选、隐藏或删除多项收藏；顶部还支持分类切换和搜索。"
            ),
            OnboardingStep(
                "收藏管理小提示",
                "长按小说、漫画或其他帖子收藏项可手动检查更新，检查后有新内容会显示提示。"
            ),
            OnboardingStep(
                "收藏管理小提示",
                "未识别收藏可长按选择小说、漫画或其他；选择「其他」会标记为 type=3，并立即从收藏页过滤隐藏。这只是过滤，不会删除论坛收藏。"
            ),
            OnboardingStep(
                "收藏管理小提示",
                "每个收藏都能单独清理本地缓存，不影响其他收藏的已缓存内容。"
            )
        ),
        hasUid
    )

    // Dialog flags that a child must change are kept as State objects. The manage row receives the
    // delete-confirm state, and the list content and several dialog actions receive the
    // action-target state.
    val showDeleteConfirmDialogState = remember { mutableStateOf(false) }
    var showDeleteConfirmDialog by showDeleteConfirmDialogState
    val itemActionTargetState = remember { mutableStateOf<Favorite?>(null) }
    var itemActionTarget by itemActionTargetState
    // Favorite awaiting single-delete confirmation. It is set from the action dialog and cleared
    // by either button or by dismissing.
    var singleDeleteTarget by remember { mutableStateOf<Favorite?>(null) }
    // Manga whose update-check dialog is open. That dialog shows only while this is non-null and
    // showMangaConfigDialog is true.
    var mangaUpdateCheckTarget by remember { mutableStateOf<Favorite?>(null) }
    var showMangaConfigDialog by remember { mutableStateOf(false) }
    // Presets are copied into the dialog's own remembered fields. TAG here is only the value
    // before openMangaConfig first runs.
    var mangaConfigPresetStrategy by remember { mutableStateOf(MangaUpdateCheckStrategy.TAG) }
    var mangaConfigPresetKeyword by remember { mutableStateOf("") }
    var mangaConfigPresetBookName by remember { mutableStateOf("") }
    // Whether the manga's directory has a tag URL. Without one, the dialog hides the strategy
    // choice and shows a note instead.
    var mangaConfigTagAvailable by remember { mutableStateOf(false) }

    // 读取漫画目录后，预填并打开漫画更新检查配置弹窗
    val openMangaConfig: (Favorite) -> Unit = { fav ->
        mangaUpdateCheckTarget = fav
        favoriteVM.getDirectoryList(fav) { directory ->
            val profile = mangaStrategyMap[fav.url]
            // A null directory counts as having no tag, so the default strategy falls to SEARCH.
            mangaConfigTagAvailable = directory?.tagUrl != null
            // A stored profile wins. Otherwise the strategy is TAG when a tag URL exists and
            // SEARCH when it doesn't. Example: no profile and a null tagUrl give SEARCH, an empty
            // keyword and the favorite's title as the book name.
            mangaConfigPresetStrategy = profile?.strategy
                ?: if (mangaConfigTagAvailable) MangaUpdateCheckStrategy.TAG else MangaUpdateCheckStrategy.SEARCH
            mangaConfigPresetKeyword = profile?.keyword ?: ""
            mangaConfigPresetBookName = profile?.bookName ?: fav.title
            // The dialog opens only inside the callback, after every preset is written, so it
            // first composes with this target's values.
            showMangaConfigDialog = true
        }
    }

    val context = LocalContext.current
    // Taken from the activity's ViewModelStore, so every caller that asks that store for
    // BottomNavBarVM shares this instance. It requires LocalContext to be a ComponentActivity.
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = context as ComponentActivity)

    // URL being probed, plus the probe's Job. Both are State objects so the probe function and the
    // list content can reach them. A non-null probingUrl enables the back handler below.
    val probingUrlState = remember { mutableStateOf<String?>(null) }
    var probingUrl by probingUrlState
    val probingJobState = remember { mutableStateOf<Job?>(null) }
    var probingJob by probingJobState

    // 探测漫画地址时按返回键取消探测
    BackHandler(enabled = probingUrl != null) {
        // Cancelling the job stops the probe coroutine. Clearing probingUrl turns this handler off
        // and lets the search back handler respond again.
        probingJob?.cancel()
        probingJob = null
        probingUrl = null
    }

    val hapticFeedback = LocalHapticFeedback.current
    val lazyListState = rememberLazyListState()
    // URLs from the last list the counting effect saw. Its first value comes from the first
    // composition's list, so favorites already present are never counted as new.
    var previousFavoriteUrls by remember { mutableStateOf(favoriteList.map { it.url }.toSet()) }
    // Set after unpinning. The counting effect uses it to scroll to the top once the reordered
    // list arrives, then clears it.
    var keepTopAfterUnpin by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Remembered with context, navController and scope as keys, so the list receives the same
    // lambda across recompositions. Writes to probingUrl and probingJob reach the remembered State
    // objects through their delegates.
    val openMangaFavorite: (Favorite) -> Unit = remember(context, navController, coroutineScope) {
        { favorite ->
            // 上次阅读的地址无法解析出 tid 时退回收藏地址
            val targetUrl = favorite.lastMangaUrl
                ?.takeIf { MangaTitleCleaner.extractTidFromUrl(it) != null }
                ?: favorite.url
            // Both URLs are form-encoded in UTF-8 before they are handed to the probe. For
            // example, '/' becomes %2F and a space becomes +.
            val encodedUrl = URLEncoder.encode(targetUrl, "utf-8")
            val encodedOriginalUrl = URLEncoder.encode(favorite.url, "utf-8")
            // Set before the launch, so the probe back handler is active for the probe's whole
            // run.
            probingUrl = targetUrl
            // The probe opens the native reader, or the manga web page when it finds no images.
            probingJob = coroutineScope.launch {
                // This call resolves to the top-level openMangaFavorite that takes eight
                // arguments, not to the lambda being defined. The two State holders are passed so
                // it can reach the probe state.
                openMangaFavorite(
                    context, targetUrl, navController, encodedUrl, encodedOriginalUrl, favorite, probingUrlState, probingJobState
                )
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a new observer.
    // FavoriteObserverDisposable, built from the owner and the observer, is returned as this
    // effect's result.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Every ON_RESUME reloads cache info. After refreshCacheInfo returns, the map is
                // read from uiState.value rather than from the collected snapshot.
                coroutineScope.launch {
                    favoriteVM.refreshCacheInfo()
                    cacheInfoMap = favoriteVM.uiState.value.cacheInfoMap
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        FavoriteObserverDisposable(lifecycleOwner, observer)
    }

    // Category and manage mode from the counting effect's previous run. If either has changed, the
    // list changed for a reason other than a refresh.
    var previousCategory by remember { mutableIntStateOf(favoriteVM.currentCategory) }
    var previousManageMode by remember { mutableStateOf(uiState.isInManageMode) }

    // 手动刷新期间统计新出现的小说/漫画收藏；分类或管理模式切换时不计入
    LaunchedEffect(
        favoriteList,
        favoriteVM.currentCategory,
        uiState.isInManageMode,
        isRefreshOrChecking,
        isManualRefreshSession
    ) {
        // Runs before the counting. It scrolls to the top on the first rerun after an unpin, then
        // clears the flag.
        if (keepTopAfterUnpin) {
            lazyListState.scrollToItem(0)
            keepTopAfterUnpin = false
        }
        val sameCategory = favoriteVM.currentCategory == previousCategory
        val sameManageMode = uiState.isInManageMode == previousManageMode
        // Counts only when nothing but the data changed during a manual refresh cycle. Example:
        // previous URLs {a, b} and a new list a, b, c (novel), d (type 0) add 1, because d's type
        // is outside 1..2.
        if (sameCategory && sameManageMode && isManualRefreshSession && isRefreshOrChecking) {
            val newCount = favoriteList.count { it.url !in previousFavoriteUrls && it.type in 1..2 }
            if (newCount > 0) {
                manualRefreshNewFavoriteCount += newCount
            }
        }
        // The baseline moves forward on every run, counted or not, so each comparison is against
        // the latest list.
        previousFavoriteUrls = favoriteList.map { it.url }.toSet()
        previousCategory = favoriteVM.currentCategory
        previousManageMode = uiState.isInManageMode
    }

    // Saved across configuration changes. isSearching treats a query of only spaces as no search.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var isSearchBarExpanded by rememberSaveable { mutableStateOf(false) }
    val isSearching = searchQuery.isNotBlank()

    // On each home event the search is cleared, the bar collapses and the list animates to the
    // top. The collector lives as long as these keys stay the same.
    LaunchedEffect(bottomNavBarVM, lazyListState) {
        bottomNavBarVM.goHomeEvent.collect {
            searchQuery = ""
            isSearchBarExpanded = false
            lazyListState.animateScrollToItem(0)
        }
    }

    // Enabled only while no probe runs. During a probe, the probe handler above takes the back
    // press instead.
    BackHandler(enabled = isSearchBarExpanded && probingUrl == null) {
        searchQuery = ""
        isSearchBarExpanded = false
    }

    val novelColor = darkModeColor(YamiboColors.secondary, Color(0xFF3FC1B0))
    // Each tab is (category id, label, color), with -1 meaning all. A transparent color makes the
    // dropdown use the default text color.
    val tabs = listOf(
        Triple(-1, "全部", Color.Transparent), Triple(1, "小说", novelColor), Triple(
            2,
            "漫画",
            MaterialTheme.colorScheme.primary
        )
    )
    // Saved separately from the view model so the label survives recreation. It starts from
    // favoriteVM.currentCategory, and the dropdown updates both together. An id not found in tabs
    // falls back to the first tab, 全部.
    var currentCategoryId by rememberSaveable { mutableIntStateOf(favoriteVM.currentCategory) }
    val currentCat = tabs.find { it.first == currentCategoryId } ?: tabs[0]

    // 空格分词搜索（AND 逻辑）
    val searchTerms = remember(searchQuery) {
        // Example: '  foo   bar ' trims to 'foo   bar' and splits on runs of whitespace into [foo,
        // bar]. For an empty query, split yields one empty string, and the blank filter removes
        // it, leaving no terms.
        searchQuery.trim().split(Regex("\\s+"))
            .filter { it.isNotBlank() }
    }
    // With no terms, favoriteList itself is returned unfiltered.
    val displayedFavorites = remember(favoriteList, searchTerms) {
        if (searchTerms.isEmpty()) favoriteList
        else {
            // Example: '【完结】[汉化] 标题' cleans to '标题'. ifBlank keeps the original title when it
            // consists only of brackets and spaces.
            favoriteList.filter { fav ->
                // 去掉标题开头的【…】、[…] 和空白后再匹配一次
                val cleanTitle = Regex("^(?:【.*?】|\\[.*?\\]|\\s)+").replace(fav.title, "")
                    .ifBlank { fav.title }
                // Every term must match, and each may match either the raw title or the cleaned
                // one, ignoring case. For example, [a, b] matches when a appears in the raw title
                // and b only in the cleaned one.
                searchTerms.all { term ->
                    fav.title.contains(term, ignoreCase = true) ||
                            cleanTitle.contains(term, ignoreCase = true)
                }
            }
        }
    }

    // 只有当列表为空且不在刷新时才显示空状态；非搜索时延迟确认。
    var showEmptyState by remember { mutableStateOf(false) }
    LaunchedEffect(
        displayedFavorites.isEmpty(),
        isRefreshing,
        isSearching,
        favoriteList.size,
        currentCategoryId
    ) {
        // Resetting to false first hides the empty state while a new decision is pending. Keying
        // on the list size and the category restarts the wait whenever either changes.
        showEmptyState = false
        if (displayedFavorites.isEmpty() && !isRefreshing) {
            if (isSearching) {
                showEmptyState = true
            } else {
                // If the list fills or a refresh starts within these 1.5 s, a key changes and
                // cancels this run before showEmptyState is set.
                delay(EMPTY_STATE_CONFIRM_DELAY_MS)
                showEmptyState = true
            }
        }
    }

    // 搜索词或分类变化时回到顶部
    LaunchedEffect(searchQuery, currentCategoryId) {
        // Scrolls only when the list is not already exactly at the top.
        if (lazyListState.firstVisibleItemIndex > 0 || lazyListState.firstVisibleItemScrollOffset > 0) {
            lazyListState.scrollToItem(0)
        }
    }

    // 系统栏高度只增不减，避免布局跳动
    val navBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Stored in dp as a saveable float. Example: an inset that goes 0, then 48, then 24 stays
    // locked at 48. The write happens during composition, so it causes one more recomposition with
    // the larger value.
    var lockedNavHeightValue by rememberSaveable { mutableFloatStateOf(0f) }
    if (navBarBottom.value > lockedNavHeightValue) {
        lockedNavHeightValue = navBarBottom.value
    }
    val lockedNavHeight = lockedNavHeightValue.dp
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    var lockedStatusHeightValue by rememberSaveable { mutableFloatStateOf(0f) }
    if (statusBarTop.value > lockedStatusHeightValue) {
        lockedStatusHeightValue = statusBarTop.value
    }
    val lockedStatusHeight = lockedStatusHeightValue.dp

    val topBarContentColor = darkThemeColor(Color.Black) { Color.White }

    LaunchedEffect(Unit) {
        favoriteVM.refreshCacheInfo()
    }

    // Leaves room at the bottom for the locked navigation bar height plus 50 dp.
    Column(modifier = Modifier.padding(bottom = lockedNavHeight + 50.dp)) {
        // Fills the status bar area. Until a positive inset has been seen, its height is 28 dp.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (lockedStatusHeight <= 0.dp) 28.dp else lockedStatusHeight)
                .background(darkThemeColor(YamiboColors.onSurface) { Color.Black })
        )

        // The left side has three layouts: the search field when expanded, the selection count in
        // manage mode, and otherwise the category picker. The right side is the done button in
        // manage mode and the more-options button otherwise.
        TopBar("") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isSearchBarExpanded) {
                    // Arguments in order: the query, the change handler, a close handler that
                    // clears and collapses, a count label that is null when not searching, and the
                    // modifier.
                    FavoriteTopSearchField(
                        searchQuery,
                        { searchQuery = it },
                        {
                            searchQuery = ""
                            isSearchBarExpanded = false
                        },
                        if (isSearching) "${displayedFavorites.size}项" else null,
                        Modifier
                            .weight(1f)
                            .padding(start = 6.dp, end = if (!isInManageMode) 2.dp else 6.dp)
                    )
                    if (isInManageMode) {
                        ManageDoneButton(favoriteVM, topBarContentColor)
                    } else {
                        // Receives the full favorite list, not the search-filtered one, so whether
                        // the button is enabled depends on whether any favorite exists at all.
                        MoreOptionsButton(favoriteList, failedUpdateUrls, favoriteVM, topBarContentColor)
                    }
                } else {
                    if (isInManageMode) {
                        Text(
                            text = "管理收藏 (${selectedItems.size})",
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .weight(1f),
                            color = topBarContentColor,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    } else {
                        // Remembered inside this branch, so the menu state is dropped whenever
                        // manage mode or the search field replaces the branch.
                        var categoryMenuExpanded by remember { mutableStateOf(false) }
                        val arrowRotation by animateFloatAsState(
                            targetValue = if (categoryMenuExpanded) 180f else 0f,
                            animationSpec = tween(250, easing = FastOutSlowInEasing),
                            label = "arrow_rotation_animation"
                        )
                        Box(
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .height(40.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { categoryMenuExpanded = !categoryMenuExpanded }
                                    .padding(horizontal = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The count comes from categoryCounts keyed by tab id. A missing
                                // key shows 0.
                                Text(
                                    text = "${currentCat.second} (${categoryCounts[currentCat.first] ?: 0})",
                                    color = topBarContentColor,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Icon(
                                    painter = painterResource(R.drawable.ic_arrow_down),
                                    contentDescription = if (categoryMenuExpanded) "收起分类" else "展开分类",
                                    modifier = Modifier
                                        .size(24.dp)
                                        .offset(y = 2.dp)
                                        .graphicsLayer { rotationZ = arrowRotation },
                                    tint = topBarContentColor
                                )
                            }
                            DropdownMenu(
                                expanded = categoryMenuExpanded,
                                onDismissRequest = { categoryMenuExpanded = false },
                                modifier = Modifier
                                    .width(120.dp)
                                    .background(MaterialTheme.colorScheme.surface)
                                    .clip(RoundedCornerShape(12.dp)),
                                offset = DpOffset(0.dp, 16.dp)
                            ) {
                                // A pick updates both the saved id and the view model, which keeps
                                // the label and the list in step, then closes the menu.
                                tabs.forEach { (id, name, color) ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = "$name (${categoryCounts[id] ?: 0})",
                                                color = if (color == Color.Transparent) Color.Unspecified else color
                                            )
                                        },
                                        onClick = {
                                            currentCategoryId = id
                                            favoriteVM.changeCategory(id)
                                            categoryMenuExpanded = false
                                        }
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    // Both variants show the same search button. Only the trailing button differs.
                    if (isInManageMode) {
                        IconButton(
                            onClick = { isSearchBarExpanded = true },
                            modifier = Modifier
                                .size(44.dp)
                                .padding(end = 4.dp)
                        ) {
                            // SearchIconContent returns a composable lambda, which is invoked here
                            // immediately.
                            SearchIconContent(isSearching, topBarContentColor)()
                        }
                        ManageDoneButton(favoriteVM, topBarContentColor)
                    } else {
                        IconButton(
                            onClick = { isSearchBarExpanded = true },
                            modifier = Modifier
                                .size(44.dp)
                                .padding(end = 4.dp)
                        ) {
                            SearchIconContent(isSearching, topBarContentColor)()
                        }
                        MoreOptionsButton(favoriteList, failedUpdateUrls, favoriteVM, topBarContentColor)
                    }
                }
            }
        }

        val pullState = rememberPullToRefreshState()
        // On a pull, the session flag and count are reset before refreshList runs.
        // pendingFullCheck is set so the full update check starts when isRefreshing next turns
        // false.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                isManualRefreshSession = true
                manualRefreshNewFavoriteCount = 0
                favoriteVM.refreshList(true, false)
                pendingFullCheck = true
            },
            modifier = Modifier.weight(1f),
            state = pullState,
            indicator = {
                if (!isRefreshing) {
                    // Drawn only while not refreshing, so the pull indicator disappears once
                    // refreshing starts, and progress is shown by the persistent toast instead.
                    PullToRefreshDefaults.Indicator(
                        state = pullState,
                        isRefreshing = false,
                        modifier = Modifier.align(Alignment.TopCenter),
                        containerColor = darkThemeColor(YellowLightLight) { Color.DarkGray },
                        color = darkThemeColor(YamiboColors.primary) { Color.White }
                    )
                }
            }
        ) {
            // Receives the search-filtered list and the State holders for probing, uiState and the
            // action target, so code inside the list can read and write them directly.
            FavoriteListContent(
                searchedFavoriteList = displayedFavorites,
                isInManageMode = isInManageMode,
                openMangaFavorite = openMangaFavorite,
                selectedItems = selectedItems,
                novelCheckMap = novelStrategyMap,
                mangaCheckMap = mangaStrategyMap,
                otherCheckMap = otherStrategyMap,
                failedUpdateUrls = failedUpdateUrls,
                cacheInfoMap = cacheInfoMap,
                favoriteVM = favoriteVM,
                coroutineScope = coroutineScope,
                navController = navController,
                probingUrl = probingUrlState,
                probingJob = probingJobState,
                uiState = uiStateHolder,
                hapticFeedback = hapticFeedback,
                itemActionTarget = itemActionTargetState,
                lazyListState = lazyListState,
            )

            // Drawn over the list inside the same box rather than in its place. The icon and text
            // switch between search-empty and no-favorites.
            if (showEmptyState) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 28.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = if (isSearching) Icons.Filled.Search else Icons.Filled.Favorite,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = if (isSearching) "没有匹配的收藏" else "暂无收藏",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // The Column's receiver is named: an outer scope's AnimatedVisibility can't be called implicitly here.
            this@Column.AnimatedVisibility(
                visible = isInManageMode,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 32.dp),
                enter = slideInVertically(tween(300, easing = FastOutSlowInEasing)) { it },
                exit = slideOutVertically(tween(250, easing = FastOutSlowInEasing)) { it }
            ) {
                Surface(
                    shape = RoundedCornerShape(24.dp),
                    shadowElevation = 6.dp
                ) {
                    // FavoriteManageRowContent gets the displayed list, the selection and the
                    // delete-confirm state. It returns a composable lambda, which is invoked here.
                    FavoriteManageRowContent(displayedFavorites, selectedItems, favoriteVM, showDeleteConfirmDialogState)()
                }
            }
        }

        // The action dialog is open while itemActionTarget is non-null. Copying it into target
        // lets each button keep using the favorite after it clears the state.
        if (itemActionTarget != null) {
            val target = itemActionTarget!!
            val typeDescriptionLines = favoriteTypeDescriptionLines(target)
            Dialog(onDismissRequest = { itemActionTarget = null }) {
                Surface(
                    modifier = Modifier
                        .widthIn(max = 320.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 0.dp,
                    shadowElevation = 8.dp
                ) {
                    Column(modifier = Modifier.padding(vertical = 8.dp)) {
                        Text(
                            text = target.title,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        typeDescriptionLines.forEach { line ->
                            Text(
                                text = line,
                                modifier = Modifier.padding(horizontal = 20.dp),
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // 未识别的收藏可手动选择类型
                        if (target.type == 0) {
                            // Shown only for unrecognized favorites. Picking 小说 or 漫画 closes the
                            // dialog, then asks the view model to set that type, with a callback
                            // built from the context.
                            listOf(1 to "小说", 2 to "漫画").forEach { (type, name) ->
                                TextButton(
                                    onClick = {
                                        itemActionTarget = null
                                        favoriteVM.setFavoriteTypeManually(target, type, TypeChangeMessageCallback(context))
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(name)
                                }
                            }
                            // 其他 goes through ManualTypeChangeAction, which receives the view
                            // model, the favorite, the context and the action-target state.
                            TextButton(
                                onClick = ManualTypeChangeAction(favoriteVM, target, context, itemActionTargetState),
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("其他")
                            }
                        }
                        // isPinned is read before togglePin, so the branch follows the old value.
                        // Pinning scrolls to the top at once; unpinning defers the scroll until
                        // the counting effect sees the reordered list.
                        TextButton(
                            onClick = {
                                itemActionTarget = null
                                val unpinning = target.isPinned
                                favoriteVM.togglePin(target)
                                if (unpinning) {
                                    keepTopAfterUnpin = true
                                } else {
                                    coroutineScope.launch { lazyListState.scrollToItem(0) }
                                }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(if (target.isPinned) "取消置顶" else "置顶")
                        }
                        TextButton(
                            onClick = FavoriteCheckUpdateAction(target, favoriteVM, mangaStrategyMap, openMangaConfig, itemActionTargetState),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("检查更新")
                        }
                        TextButton(
                            onClick = {
                                itemActionTarget = null
                                favoriteVM.clearFavoriteCache(context, target)
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("清理缓存")
                        }
                        TextButton(
                            onClick = {
                                itemActionTarget = null
                                singleDeleteTarget = target
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("删除", color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }

        // Single delete uses its own target, independent of the manage-mode selection. The dialog
        // closes after deleteFavorite is called.
        if (singleDeleteTarget != null) {
            val target = singleDeleteTarget!!
            AlertDialog(
                onDismissRequest = { singleDeleteTarget = null },
                confirmButton = {
                    TextButton(onClick = {
                        favoriteVM.deleteFavorite(context, target)
                        singleDeleteTarget = null
                    }) {
                        Text("删除")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { singleDeleteTarget = null }) {
                        Text("取消")
                    }
                },
                title = { Text("删除收藏") },
                text = {
                    Text(
                        text = "确定删除“${target.title}”吗？",
                        fontSize = 15.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                },
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.primary,
                textContentColor = MaterialTheme.colorScheme.onSurface
            )
        }

        // Deletes the current selection. The message shows the selection size at the time the
        // dialog is drawn.
        if (showDeleteConfirmDialog) {
            AlertDialog(
                onDismissRequest = { showDeleteConfirmDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            favoriteVM.deleteSelectedItems(context)
                            showDeleteConfirmDialog = false
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                    ) {
                        Text("删除")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteConfirmDialog = false }) {
                        Text("取消")
                    }
                },
                title = { Text("删除收藏") },
                text = {
                    Text(
                        text = "确定要删除这 ${selectedItems.size} 项收藏吗？",
                        fontSize = 15.sp
                    )
                },
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.primary,
                textContentColor = MaterialTheme.colorScheme.onSurface
            )
        }

        if (showMangaConfigDialog && mangaUpdateCheckTarget != null) {
            // The presets are read into locals so the remember keys below compare their current
            // values.
            val target = mangaUpdateCheckTarget!!
            val presetStrategy = mangaConfigPresetStrategy
            val presetKeyword = mangaConfigPresetKeyword
            val presetBookName = mangaConfigPresetBookName
            // Each field is re-seeded when the target URL or its preset changes. keyword2 and
            // showKeyword2 reset only for a new target, and searchCooldownSec has no key at all.
            var selectedStrategy by remember(target.url, presetStrategy) { mutableStateOf(presetStrategy) }
            var bookName by remember(target.url, presetBookName) { mutableStateOf(presetBookName) }
            var keyword1 by remember(target.url, presetKeyword) { mutableStateOf(presetKeyword) }
            var keyword2 by remember(target.url) { mutableStateOf("") }
            var showKeyword2 by remember(target.url) { mutableStateOf(false) }
            var searchCooldownSec by remember { mutableIntStateOf(0) }

            // 选择搜索策略时每秒刷新剩余冷却秒数
            LaunchedEffect(selectedStrategy, showMangaConfigDialog) {
                while (selectedStrategy == MangaUpdateCheckStrategy.SEARCH && showMangaConfigDialog) {
                    val remainingMs = favoriteVM.getSearchCooldownRemainingMs()
                    // Rounds up to whole seconds: 1500 ms left shows 2, 1 ms shows 1, and 0 or
                    // less shows 0 and ends the loop.
                    searchCooldownSec = if (remainingMs > 0L) ((remainingMs + 999) / 1000).toInt() else 0
                    if (searchCooldownSec == 0) break
                    delay(1000)
                }
                // Reached when the loop ends, including on a rerun with TAG selected, where the
                // loop body never runs. This reset re-enables the confirm button.
                searchCooldownSec = 0
            }

            // Only SEARCH is blocked during a cooldown. TAG can still be confirmed.
            val searchOnCooldown =
                selectedStrategy == MangaUpdateCheckStrategy.SEARCH && searchCooldownSec > 0

            // Confirming closes the dialog, then sends the strategy, the non-blank keywords and
            // the book name. There are zero to two keywords: ' ' and 'abc' give [abc]. Keywords
            // and book name are sent even when TAG is chosen.
            AlertDialog(
                onDismissRequest = {
                    showMangaConfigDialog = false
                    mangaUpdateCheckTarget = null
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showMangaConfigDialog = false
                            mangaUpdateCheckTarget = null
                            favoriteVM.checkMangaUpdate(
                                target,
                                selectedStrategy,
                                listOf(keyword1, keyword2).filter { it.isNotBlank() },
                                bookName
                            )
                        },
                        enabled = !searchOnCooldown
                    ) {
                        Text(if (searchOnCooldown) "请稍候" else "确定")
                    }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showMangaConfigDialog = false
                        mangaUpdateCheckTarget = null
                    }) {
                        Text("取消")
                    }
                },
                title = { Text("漫画更新检查") },
                text = {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Without a tag URL only a note is shown, and selectedStrategy keeps its
                        // preset, which openMangaConfig sets to SEARCH unless a stored profile
                        // says otherwise.
                        if (mangaConfigTagAvailable) {
                            Text("更新策略", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = selectedStrategy == MangaUpdateCheckStrategy.TAG,
                                    onClick = { selectedStrategy = MangaUpdateCheckStrategy.TAG }
                                )
                                Text(
                                    text = "标签页拉取",
                                    modifier = Modifier.clickable {
                                        selectedStrategy = MangaUpdateCheckStrategy.TAG
                                    }
                                )
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = selectedStrategy == MangaUpdateCheckStrategy.SEARCH,
                                    onClick = { selectedStrategy = MangaUpdateCheckStrategy.SEARCH }
                                )
                                Text(
                                    text = "全局搜索",
                                    modifier = Modifier.clickable {
                                        selectedStrategy = MangaUpdateCheckStrategy.SEARCH
                                    }
                                )
                            }
                        } else {
                            Text(
                                text = "此漫画无标签，将使用「搜索」方式检查更新",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        }
                        // The keyword and book-name fields appear only for SEARCH, but their
                        // values are kept when switching to TAG and back.
                        if (selectedStrategy == MangaUpdateCheckStrategy.SEARCH) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                OutlinedTextField(
                                    value = keyword1,
                                    onValueChange = { keyword1 = it },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("关键词") },
                                    singleLine = true
                                )
                                // Once the + box reveals it, the second keyword field stays
                                // visible for this target.
                                if (showKeyword2) {
                                    OutlinedTextField(
                                        value = keyword2,
                                        onValueChange = { keyword2 = it },
                                        modifier = Modifier.weight(1f),
                                        label = { Text("关键词 2") },
                                        singleLine = true
                                    )
                                } else {
                                    Box(
                                        modifier = Modifier
                                            .size(48.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .clickable { showKeyword2 = true },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text("+", fontSize = 18.sp, fontWeight = FontWeight.Light)
                                    }
                                }
                            }
                            OutlinedTextField(
                                value = bookName,
                                onValueChange = { bookName = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("书名") },
                                singleLine = true
                            )
                        }
                        if (searchOnCooldown) {
                            Text(
                                text = "搜索冷却中，请等待 $searchCooldownSec 秒",
                                color = MaterialTheme.colorScheme.error,
                                fontSize = 12.sp
                            )
                        }
                    }
                },
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.primary,
                textContentColor = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Toggles manage mode, which turns it off, since the page places this button only where manage
 * mode is on.
 */
@Composable
private fun ManageDoneButton(vm: FavoriteVM, color: Color) {
    IconButton(
        onClick = { vm.toggleManageMode() },
        modifier = Modifier
            .size(44.dp)
            .padding(end = 4.dp)
    ) {
        Icon(
            Icons.Default.Check,
            contentDescription = "完成",
            modifier = Modifier.size(24.dp),
            tint = color
        )
    }
}

/**
 * Icon content, then a single-line label that does not wrap. The whole row is the click target,
 * clipped to 12 dp rounded corners.
 */
@Composable
fun ManageActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Row(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        content()
        Spacer(Modifier.width(4.dp))
        Text(text, color = color, fontSize = 13.sp, softWrap = false, maxLines = 1)
    }
}

// Describes a favorite's type and, when known, the forum section it came from.
private fun favoriteTypeDescriptionLines(fav: Favorite): List<String> {
    // Known fids map to section names, and any other fid shows as fid=…. A null or empty fid gives
    // no section.
    val forumName = when (fav.sourceFid) {
        "37" -> "百合漫画图源区"
        "30" -> "中文百合漫画区"
        "49" -> "文學區"
        "55" -> "轻小说/译文区"
        "60" -> "TXT小说区"
        null, "" -> null
        else -> "fid=${fav.sourceFid}"
    }

    // Type 1 or 2 with no section is described as manually set. Example: type 2 with sourceFid
    // "30" gives two lines, and type 2 with a null fid gives one.
    return when (fav.type) {
        0 -> listOf("类型：未识别，可手动选择小说、漫画或其他")

        1 -> if (forumName == null) listOf("类型：小说（手动设置）")
        else listOf("类型：小说", "分区：$forumName")

        2 -> if (forumName == null) listOf("类型：漫画（手动设置）")
        else listOf("类型：漫画", "分区：$forumName")

        3 -> listOf("类型：其他（仅从收藏页过滤，不删除论坛收藏）")
        else -> listOf("类型：未知")
    }
}

/**
 * One button with two roles. When update checks have failed, it opens a menu holding 管理收藏 and the
 * retry item; otherwise it enters manage mode directly. With no favorites and no failures it is
 * disabled and tinted at 38% alpha.
 */
@Composable
private fun MoreOptionsButton(
    filteredFavorites: List<Favorite>,
    failedUpdateUrls: Set<String>,
    vm: FavoriteVM,
    topBarContentColor: Color
) {
    val hasFilteredFavorites = filteredFavorites.isNotEmpty()
    val hasFailedUpdates = failedUpdateUrls.isNotEmpty()
    var showMoreMenu by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = {
                when {
                    // Failures take precedence. The when has no else branch, so with both false
                    // nothing happens, and the button is disabled in that case anyway.
                    hasFailedUpdates -> showMoreMenu = true
                    hasFilteredFavorites -> vm.toggleManageMode()
                }
            },
            modifier = Modifier
                .size(44.dp)
                .padding(end = 4.dp),
            enabled = hasFilteredFavorites || hasFailedUpdates
        ) {
            Icon(
                imageVector = if (hasFailedUpdates) Icons.Default.Menu else Icons.Default.Checklist,
                contentDescription = if (hasFailedUpdates) "收藏操作" else "管理收藏",
                modifier = Modifier.size(if (hasFailedUpdates) 24.dp else 23.dp),
                tint = if (hasFilteredFavorites || hasFailedUpdates) {
                    topBarContentColor
                } else {
                    topBarContentColor.copy(alpha = 0.38f)
                }
            )
        }
        DropdownMenu(
            expanded = showMoreMenu,
            onDismissRequest = { showMoreMenu = false },
            modifier = Modifier
                .width(180.dp)
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // Stays in the menu but is disabled when there are no favorites, so the menu can still
            // be used only to retry.
            DropdownMenuItem(
                text = { Text("管理收藏") },
                onClick = {
                    showMoreMenu = false
                    vm.toggleManageMode()
                },
                leadingIcon = { Icon(Icons.Default.Checklist, null, tint = MaterialTheme.colorScheme.onSurface) },
                enabled = hasFilteredFavorites
            )
            if (hasFailedUpdates) {
                // This item lists the failures; tapping it closes the menu and checks them again.
                DropdownMenuItem(
                    text = { FailedUpdateDetailsText(failedUpdateUrls) },
                    onClick = {
                        showMoreMenu = false
                        vm.retryFailedUpdateChecks()
                    },
                    leadingIcon = { Icon(Icons.Default.Warning, null, tint = Color.Unspecified) }
                )
            }
        }
    }
}

// 更新检查失败的收藏数和前几个地址；点这一项会重试它们。
@Composable
private fun FailedUpdateDetailsText(failedUpdateUrls: Set<String>) {
    // take(3) follows the set's iteration order. Each line keeps only the text after the last '/',
    // so 'a/b/c' shows as 'c', and a URL ending in '/' gives an empty line.
    Text(
        text = "${failedUpdateUrls.size} 个收藏更新失败，点此重试\n" +
            failedUpdateUrls.take(3).joinToString("\n") { it.substringAfterLast('/') },
        fontSize = 13.sp,
        color = MaterialTheme.colorScheme.error
    )
}
