/*
 * Shows a forum manga thread's images in a native reader, either as a horizontal pager or as a
 * zoomable vertical strip. Pages come from a MangaReaderManager, which is built once from the
 * values handed over in GlobalData and fed the directory that MangaDirectoryVM publishes.
 * Whichever of the pager or the list is in use supplies the current index. That index drives the
 * image window, loading near the end, the history record and the bars shown over the pages. A
 * chapter that is not loaded yet opens through a probe that navigates to a new route, and a
 * chapter without images opens as a web page. The two top-level helpers handle a failed pager
 * image, one by automatic retry and one from the retry prompt.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.MangaSettings
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.ui.vm.MangaDirectoryVM
import org.calteno.yamibo.novel.ui.widget.manga.MangaChapter
import org.calteno.yamibo.novel.ui.widget.manga.MangaChapterPanel
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline
import org.calteno.yamibo.novel.util.manga.MangaReaderManager
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner
import org.calteno.yamibo.novel.util.manga.ZoomPanGestureHandler
import org.calteno.yamibo.novel.util.manga.verticalMangaZoomGesture

/** Colour of the spinners over loading images. */
internal val MangaLoadingIndicatorColor = Color(0xFFBDBDBD)

/**
 * The automatic retry of a failed pager image: at most three, each after a growing pause
 * (300 ms + 1 s a try + up to 500 ms), with the image evicted from the caches first.
 */
internal suspend fun retryPagerImageLoad(
    context: Context,
    currentPageData: MangaPageItem,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    isError: Boolean,
    imgRetryCount: Int,
    imgReloadKey: Int,
    onImgRetryCountChange: (Int) -> Unit,
    onImgReloadKeyChange: (Int) -> Unit,
    onIsErrorChange: (Boolean) -> Unit,
) {
    // Retries happen only while the image is in error, so counts 0, 1 and 2 each allow one more
    // attempt and a count of 3 stops them.
    if (!isError || imgRetryCount >= 3) return
    // The bounds are inclusive; for example, the third try (count 2) waits between 2300 and 2800
    // ms.
    delay(300 + imgRetryCount * 1000L + (0..500).random())
    // The context must be a ComponentActivity or this cast throws; the eviction uses the
    // application context.
    MangaImagePipeline.evict((context as ComponentActivity).applicationContext, currentPageData.imageUrl)
    // The count is raised and the error cleared before the reload key changes, so the reload that
    // the new key starts already sees the page out of error.
    onImgRetryCountChange(imgRetryCount + 1)
    onIsErrorChange(false)
    onImgReloadKeyChange(imgReloadKey + 1)
}

/** The retry prompt's tap: evicts the image, bumps its reload trigger, then [onRetry]. */
internal fun createMangaPageRetryClick(
    scope: CoroutineScope,
    context: Context,
    currentPageData: MangaPageItem,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    onRetry: () -> Unit,
): () -> Unit = {
    scope.launch {
        // The same cast rule applies here: a context that is not a ComponentActivity throws inside
        // the launched coroutine.
        MangaImagePipeline.evict((context as ComponentActivity).applicationContext, currentPageData.imageUrl)
        // A URL with no entry counts as 0, so the first tap stores 1; each later tap adds one,
        // which changes the map value that readers of the page observe.
        forceReloadTriggers[currentPageData.imageUrl] = (forceReloadTriggers[currentPageData.imageUrl] ?: 0) + 1
        onRetry()
    }
}

/**
 * The native manga reader: the images handed over in [GlobalData] (or probed from [url]) as
 * horizontal pages or a vertical strip, followed by the directory's next chapters; a tap shows
 * the bars (chapter arrows, page slider, chapter panel, settings).
 */
@Composable
fun NativeMangaPage(url: String, originalUrl: String, navController: NavHostController) {
    val context = LocalContext.current
    val activity = context as? Activity
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Scoped to the activity, so this is the same instance the rest of the app uses to show or
    // hide the bottom bar.
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = context as ComponentActivity)
    val mangaDirVM: MangaDirectoryVM = viewModel()
    val directory by mangaDirVM.directory.collectAsState()
    val isDirectoryUpdating by mangaDirVM.isUpdating.collectAsState()
    // The GlobalData hand-over values are read once, so later writes to GlobalData do not change
    // this reader.
    val startIndex = remember { GlobalData.tempMangaIndex }
    val startTitle = remember { GlobalData.tempTitle }
    val startHtml = remember { GlobalData.tempHtml }
    val isJumpingChapter = remember { mutableStateOf(false) }
    val probingUrl = remember { mutableStateOf<String?>(null) }
    val probingJob = remember { mutableStateOf<Job?>(null) }
    val currentRoute = navController.currentBackStackEntry?.destination?.route ?: ""
    val readerManager = remember {
        // Created once per composition of this page, and it is given the page URL, the start title
        // and the handed-over image URLs.
        MangaReaderManager(context.applicationContext, scope, url, startTitle, GlobalData.tempMangaUrls) { chapterUrl ->
            // A chapter without images opens as a web page in place of the reader
            isJumpingChapter.value = false
            // The chapter URL is encoded because it becomes a segment of the navigation route.
            val encoded = URLEncoder.encode(chapterUrl, "utf-8")
            navController.navigate(
                "MangaWebPage/$encoded/${URLEncoder.encode(originalUrl, "utf-8")}?fastForward=false&initialPage=0",
                fallbackNavigateOptions(null, navController)
            )
        }
    }
    // Each directory value that the view model publishes, null included, is passed on to the
    // manager.
    LaunchedEffect(directory) { readerManager.setDirectory(directory) }
    LaunchedEffect(Unit) {
        // Handed-over HTML builds the directory directly; without it, the directory is loaded for
        // the thread URL.
        if (startHtml.isNotBlank()) mangaDirVM.initDirectoryFromWeb(url, startHtml, startTitle)
        else mangaDirVM.loadDirectoryForThread(url)
        // When no pages were handed over, the manager loads the chapter at the page URL; the empty
        // callback means nothing follows the jump.
        if (readerManager.flatPages.isEmpty()) readerManager.jumpToChapter(url) {}
    }

    val pages = readerManager.flatPages
    var isVerticalMode by remember { mutableStateOf(MangaSettings.isVerticalMode(context)) }
    var isRtl by remember { mutableStateOf(MangaSettings.isRtl(context)) }
    // The page count is a lambda that reads pages.size, so the pager follows the list as chapters
    // are appended.
    val pagerState = rememberPagerState(initialPage = startIndex) { pages.size }
    // Both states start at the same handed-over index, so either mode opens on that page.
    val lazyListState = rememberLazyListState(startIndex)
    val currentIndex by remember {
        // The index comes from whichever view is active; it is recomputed only when one of the
        // states read here changes.
        derivedStateOf { if (isVerticalMode) lazyListState.firstVisibleItemIndex else pagerState.currentPage }
    }
    // This is null while there are no pages or when the index falls past the end.
    val currentItem = pages.getOrNull(currentIndex)
    // The cookie is an empty string until loadCookie returns, and the image window effect restarts
    // once it arrives.
    val cookie by produceState("") { value = loadCookie() }
    val forceReloadTriggers = remember { mutableStateMapOf<String, Int>() }
    val showUi = remember(calculation = UiVisibilityState)
    val showSettingsPanel = remember(calculation = SettingsPanelVisibilityState)
    val showChapterList = remember(calculation = ChapterListVisibilityState)
    // A fresh random key for each reader instance, passed to both the image window updater and the
    // dispose handler.
    val ownerKey = remember { "native:" + UUID.randomUUID() }
    // Set by trackMultiTouch; while it is true the pager stops turning pages under the fingers.
    val isMultiTouch = remember { mutableStateOf(false) }
    val zoomHandler = remember { ZoomPanGestureHandler() }
    val dynamicChapterTitle = remember { mutableStateOf(startTitle) }
    val focusRequester = remember { FocusRequester() }

    // On entry, the bottom navigation bar and the system bars are hidden. The disposal returned by
    // NativeMangaPageDispose receives isJumpingChapter, which is set to true before navigating
    // away to another chapter's reader.
    DisposableEffect(Unit) {
        bottomNavBarVM.setBottomNavBarVisibility(false)
        activity?.window?.let { WindowCompat.getInsetsController(it, view).hide(WindowInsetsCompat.Type.systemBars()) }
        NativeMangaPageDispose(ownerKey, activity, bottomNavBarVM, context, isJumpingChapter, view)
    }
    // A change to any key cancels the running block and starts a new one. The URL list and the
    // page copy are taken at that moment, so appends during the block do not affect it.
    LaunchedEffect(currentIndex, pages.size, cookie, isVerticalMode, isRtl) {
        updateMangaImageWindow(currentIndex, pages.map { it.imageUrl }, ownerKey, context, cookie, isVerticalMode, isRtl)
        loadNextNearEnd(currentIndex, pages.toList(), readerManager)
    }
    // Each chapter read goes to the history
    LaunchedEffect(currentItem?.chapterUrl, directory) {
        // With no current page there is nothing to record.
        val item = currentItem ?: return@LaunchedEffect
        dynamicChapterTitle.value = item.chapterTitle
        // A blank chapter title is stored as null. The effect is keyed on the directory as well,
        // so the record is written again once the directory arrives.
        addMangaHistory(item, item.chapterTitle.ifBlank { null }, readerManager.chapterOf(item.chapterUrl))
    }
    // requestFocus throws when the requester is not attached yet, so a failure here is ignored;
    // the focus is what lets the volume keys reach this Box.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Scrolls run in the page scope, so they survive a recomposition of the caller.
    val executeScroll: (Int) -> Unit = { index ->
        scope.launch { scrollToTarget(readerManager, isVerticalMode, lazyListState, index, pagerState) }
    }
    val toggleUi = { showUi.value = !showUi.value }
    // The tap offset is split into thirds of the view width; for example, at 1080 px a tap under
    // 360 turns one way, a tap over 720 turns the other, and a tap in between toggles the bars.
    val horizontalPagerClick: (Offset) -> Unit = { offset ->
        val third = view.width / 3f
        when {
            offset.x < third -> scope.launch { stepFromTargetPage(isRtl, pagerState) }
            offset.x > 2 * third -> scope.launch { stepFromCurrentPage(isRtl, pagerState) }
            else -> toggleUi()
        }
    }

    // Back closes only the settings panel, and only while it is shown; otherwise the navigation
    // back handling applies.
    BackHandler(enabled = showSettingsPanel.value) { showSettingsPanel.value = false }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                val isVolumeKey = event.key == Key.VolumeDown || event.key == Key.VolumeUp
                // Only KeyDown scrolls, and VolumeDown moves forward one page.
                if (isVolumeKey && event.type == KeyEventType.KeyDown) {
                    scope.launch { scrollByOnePage(isVerticalMode, event.key == Key.VolumeDown, lazyListState, pages.toList(), pagerState) }
                }
                // Both the down and up events of a volume key are consumed, so neither reaches the
                // views below; other keys pass on.
                isVolumeKey
            }
            .focusRequester(focusRequester)
            .focusable()
    ) {
        // The spinner stays up until the manager has at least one page.
        if (pages.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MangaLoadingIndicatorColor)
        } else if (isVerticalMode) {
            val itemContent = NativeMangaPageItemContent(pages, forceReloadTriggers, cookie, 400.dp, context, scope)
            LazyColumn(
                state = lazyListState,
                modifier = Modifier
                    .fillMaxSize()
                    .verticalMangaZoomGesture(zoomHandler, scope, onTap = toggleUi)
                    .onSizeChanged { zoomHandler.size = it }
                    .graphicsLayer {
                        // The zoom state is read inside the layer block, so zooming and panning
                        // redraw the layer without recomposing the list.
                        scaleX = zoomHandler.scale.value
                        scaleY = zoomHandler.scale.value
                        translationX = zoomHandler.offsetX.value
                        translationY = zoomHandler.offsetY.value
                    }
            ) {
                // Keys come from each item, so rows keep their state when pages are added in front
                // of or behind them.
                items(pages.size, key = { mangaPageItemKey(it, pages[it]) }) { index -> itemContent.invoke(this, index) }
            }
        } else {
            val pagerContent = HorizontalPagerContent(pages.toList(), forceReloadTriggers, cookie, context, horizontalPagerClick, scope)
            // In RTL layout direction, HorizontalPager lays its pages out in reverse, which makes
            // swipes turn pages right to left.
            CompositionLocalProvider(LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                HorizontalPager(
                    state = pagerState,
                    key = PageKeyMapper(pages.toList()),
                    userScrollEnabled = !isMultiTouch.value,
                    modifier = Modifier.fillMaxSize().pointerInput(Unit) { awaitPointerEventScope { trackMultiTouch(isMultiTouch) } }
                ) { page -> with(pagerContent) { invoke(page) } }
            }
        }

        AnimatedVisibility(visible = showUi.value, modifier = Modifier.align(Alignment.TopCenter)) {
            Surface(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
                modifier = Modifier.fillMaxWidth().pointerInput(Unit) { detectMangaTaps() }
            ) {
                Row(modifier = Modifier.statusBarsPadding(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        // Until the directory arrives, the title is cleaned from the handed-over
                        // thread title.
                        Text(
                            directory?.cleanBookName ?: MangaTitleCleaner.getCleanBookName(startTitle),
                            style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis
                        )
                        ChapterTitleText(dynamicChapterTitle)
                    }
                }
            }
        }

        AnimatedVisibility(visible = showUi.value, modifier = Modifier.align(Alignment.BottomCenter)) {
            Surface(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
                modifier = Modifier.fillMaxWidth().pointerInput(Unit) { detectMangaTaps() }
            ) {
                Column(modifier = Modifier.navigationBarsPadding().padding(horizontal = 8.dp)) {
                    // Both neighbours are null while there is no current page.
                    val prevChapter = currentItem?.let { readerManager.prevChapterOf(it.chapterUrl) }
                    val nextChapter = currentItem?.let { readerManager.nextChapterOf(it.chapterUrl) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = JumpToPrevChapter(prevChapter, readerManager, executeScroll)) { PrevChapterIcon(prevChapter)() }
                        val item = currentItem
                        // One page would give a range of 0 to 0, so a blank spacer takes the
                        // slider's place.
                        if (item != null && item.chapterPageCount > 1) {
                            Slider(
                                value = item.localIndex.toFloat(),
                                onValueChange = MangaSeekScrollHandler(item, scope, isVerticalMode, lazyListState, pagerState),
                                valueRange = 0f..(item.chapterPageCount - 1).toFloat(),
                                steps = (item.chapterPageCount - 2).coerceAtLeast(0),
                                modifier = Modifier.weight(1f)
                            )
                        } else {
                            Box(modifier = Modifier.weight(1f))
                        }
                        IconButton(onClick = NextChapterJumper(nextChapter, readerManager, executeScroll)) { NextChapterIcon(nextChapter) }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                        TextButton(onClick = ShowChapterListSetter(showChapterList)) { Text("目录") }
                        // The page number is shown 1-based, out of the current chapter's page
                        // count.
                        Text(currentItem?.let { "${it.localIndex + 1} / ${it.chapterPageCount}" } ?: "", style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = ShowSettingsPanelSetter(showSettingsPanel), content = NativeMangaPageSettingsLabel)
                    }
                }
            }
        }

        AnimatedVisibility(
            visible = showSettingsPanel.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = settingsBarSlideOffset),
            exit = slideOutVertically(targetOffsetY = settingsBarSlideOffset)
        ) {
            MangaSettingsPanel(
                isVerticalMode = isVerticalMode,
                isRtl = isRtl,
                chapterUrls = currentItem?.let { item -> pages.filter { it.chapterUrl == item.chapterUrl }.map { it.imageUrl } }.orEmpty(),
                onVerticalModeChange = { vertical ->
                    val index = currentIndex
                    isVerticalMode = vertical
                    MangaSettings.saveIsVerticalMode(context, vertical)
                    scope.launch { scrollToTargetPage(index, vertical, lazyListState, pagerState) }
                },
                onRtlChange = { rtl -> isRtl = rtl; MangaSettings.saveIsRtl(context, rtl) },
                onClose = { showSettingsPanel.value = false }
            )
        }

        if (showChapterList.value) {
            val bookTitle = directory?.cleanBookName ?: MangaTitleCleaner.getCleanBookName(startTitle)
            MangaChapterPanel(
                title = bookTitle,
                translationGroup = directory?.translationGroup,
                publisher = directory?.publisherName ?: directory?.publisherUid,
                chapters = readerManager.chapters.map { MangaChapter(it.tid, it.chapterNum, it.rawTitle, it.url ?: "") },
                isLoading = isDirectoryUpdating || readerManager.isLoading,
                onChapterClick = { chapter ->
                    showChapterList.value = false
                    val loadedAt = readerManager.firstIndexOf(chapter.url)
                    if (loadedAt != null) {
                        // A chapter that is already loaded is only scrolled to, at its first page.
                        executeScroll(loadedAt)
                    } else if (probingUrl.value == null) {
                        // Another chapter opens as a new reader in place of this one
                        isJumpingChapter.value = true
                        // The probing URL also blocks further taps: while it is set, taps on
                        // chapters that are not loaded do nothing.
                        probingUrl.value = chapter.url
                        probingJob.value = scope.launch {
                            fallbackNavigateProbe(
                                context, chapter.url, navController,
                                URLEncoder.encode(chapter.url, "utf-8"), URLEncoder.encode(originalUrl, "utf-8"),
                                scope, currentRoute, probingUrl, probingJob, isJumpingChapter
                            )
                        }
                    }
                },
                onTitleEdit = { title, group, publisher ->
                    val tid = currentItem?.let { MangaTitleCleaner.extractTidFromUrl(it.chapterUrl) }
                        ?: MangaTitleCleaner.extractTidFromUrl(url) ?: ""
                    mangaDirVM.editDirectory(title, group, publisher, tid)
                },
                onDismiss = { showChapterList.value = false }
            )
        }
    }
}

/** The reader's settings: horizontal pages or the vertical strip, right-to-left turning, the chapter's cache. */
@Composable
private fun MangaSettingsPanel(
    isVerticalMode: Boolean,
    isRtl: Boolean,
    chapterUrls: List<String>,
    onVerticalModeChange: (Boolean) -> Unit,
    onRtlChange: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // The counts start at 0 pages and 0 bytes, and are recomputed on the IO dispatcher each time
    // the chapter's URL list changes.
    val totals by produceState(0 to 0L, chapterUrls) {
        value = withContext(Dispatchers.IO) { diskCacheTotals(context, chapterUrls) }
    }
    Surface(
        color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).pointerInput(Unit) { detectMangaGestures() }
    ) {
        Column(modifier = Modifier.navigationBarsPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("阅读模式", modifier = Modifier.weight(1f))
                FilterChip(selected = !isVerticalMode, onClick = { onVerticalModeChange(false) }, label = { Text("翻页") })
                FilterChip(selected = isVerticalMode, onClick = { onVerticalModeChange(true) }, label = { Text("条漫") })
            }
            // The right-to-left switch is shown only in page mode, because the strip does not turn
            // pages.
            if (!isVerticalMode) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("从右向左翻页", modifier = Modifier.weight(1f))
                    Switch(checked = isRtl, onCheckedChange = onRtlChange)
                }
            }
            // Bytes are divided by 1024 as integers, so 1,500,000 bytes show as 1464 KB.
            Text(
                "本话已缓存 ${totals.first}/${chapterUrls.size} 页，${totals.second / 1024} KB",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            TextButton(onClick = onClose, modifier = Modifier.align(Alignment.End)) { Text("关闭") }
        }
    }
}
