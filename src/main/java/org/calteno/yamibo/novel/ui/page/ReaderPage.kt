/*
 * Builds the reader screen from two view models and a set of remembered UI states: ReaderVM for
 * the content, and FavoriteVM scoped to the favorites back-stack entry when one exists. Derived
 * states take the current page from the lazy list in vertical mode and from the pager otherwise. A
 * row of LaunchedEffects, keyed on that state, drives page tracking, header fading, drawer sync,
 * system bars, focus and pending chapter jumps. Two BackHandlers split the back press: close the
 * drawer and settings when either is open, otherwise exit. Everything is then handed to
 * ReaderPageContent inside a ModalNavigationDrawer whose drawer hosts the chapter list.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.graphics.Typeface
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.ui.state.GlobalChapter
import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.ui.vm.ViewModelFactory
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge
import org.calteno.yamibo.novel.util.reader.rememberScreenCorner

/**
 * The novel reader (route "ReaderPage/{url}"): the thread [url] as a paged book or a scrolled
 * text, with the settings panel, the chapter drawer and the way back to the original post.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReaderPage(url: String, navController: NavController) {
    val context = LocalContext.current
    val view = LocalView.current
    // Null when the context is not an Activity; the system-bar effects and the DisposableEffect
    // below receive or check this nullable window.
    val window = (context as? Activity)?.window
    // Scoped to the current ViewModelStoreOwner, so the same instance serves this back-stack entry
    // across recompositions.
    val readerVM: ReaderVM = viewModel(factory = ViewModelFactory(context.applicationContext))
    // The favorites page's model, when the reader was opened from it.
    val favoriteOwner = remember { runCatching { navController.getBackStackEntry("FavoritePage") }.getOrNull() }
    // getBackStackEntry throws when the route is not on the back stack, and runCatching turns that
    // into null; in that case the model is scoped to the reader's own owner instead.
    val favoriteVM: FavoriteVM = viewModel(
        viewModelStoreOwner = favoriteOwner ?: checkNotNull(LocalViewModelStoreOwner.current),
        factory = ViewModelFactory(context.applicationContext)
    )
    // The State object, not its value, is passed down, so lambdas and effects that read
    // uiState.value see the latest state when they run.
    val uiState = readerVM.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val showSettings = remember { mutableStateOf(false) }
    val showImageWarning = remember { mutableStateOf(false) }
    val isExiting = remember { mutableStateOf(false) }
    // Read only by systemBarsEffect, together with isExiting and showSettings.
    val isFirstEnter = remember { mutableStateOf(true) }
    // Null until set; a triple of two text sizes and a Dp, shared by requestFocusWhenReady, the
    // settings mask action and the drawer close action.
    val settingsOnOpen = remember { mutableStateOf<Triple<TextUnit, TextUnit, Dp>?>(null) }
    // Time in milliseconds of the last accepted volume-key press; starting at 0 lets the first
    // press pass the 500 ms check.
    val lastVolKeyTime = remember { mutableLongStateOf(0L) }
    val focusRequester = remember { FocusRequester() }
    val lazyListState = rememberLazyListState()
    // The page count is a lambda read on access, so the pager follows htmlList as it grows or
    // shrinks.
    val pagerState = rememberPagerState { uiState.value.htmlList.size }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // One 300 ms tween shared by the volume-key scrolls and the pager tap zones.
    val smoothScrollAnimation = remember { tween<Float>(300) }
    // Measured while ignoring bar visibility, so hiding the bars does not shrink it; the floor
    // keeps the header at least 24 dp when the inset reports less.
    val statusBarHeight = WindowInsets.statusBarsIgnoringVisibility.asPaddingValues().calculateTopPadding().coerceAtLeast(24.dp)
    val finalBackground = MaterialTheme.colorScheme.background
    val targetStatusBarColor = MaterialTheme.colorScheme.onBackground
    // This is the color Animatable from the animation package, named in full because the imported
    // Animatable is the float one; it starts transparent and is animated toward onBackground.
    val statusBarContentColor = remember { androidx.compose.animation.Animatable(Color.Transparent) }
    // Starts at 1, a fully visible vertical-mode header.
    val headerAlpha = remember { Animatable(1f) }
    val screenCorner = rememberScreenCorner()
    val currentTypeface = remember { Typeface.DEFAULT }
    val bookTitle = remember { derivedStateOf { uiState.value.title } }
    val currentPageIndex = remember {
        // In vertical mode this is a list item index, so any item ahead of the paragraphs counts
        // too.
        derivedStateOf { if (uiState.value.isVerticalMode) lazyListState.firstVisibleItemIndex else pagerState.currentPage }
    }
    val currentPercentage = remember {
        // With n pages the last index maps to 1; for example 41 pages at index 10 give 10 / 40 =
        // 0.25. One page or none gives 0, avoiding a division by zero.
        derivedStateOf { uiState.value.htmlList.size.let { n -> if (n <= 1) 0f else currentPageIndex.value.toFloat() / (n - 1) } }
    }
    // A page whose chapter title is "footer", or an index past the list, shows an empty chapter
    // title.
    val currentChapterTitle = uiState.value.htmlList.getOrNull(currentPageIndex.value)?.chapterTitle?.takeIf { it != "footer" } ?: ""
    // An empty page list counts as no content; several effects below restart when this flips.
    val hasRealContent = uiState.value.htmlList.isNotEmpty()
    // Back from the thread's web page: open at the forum page it showed, where the reader left it.
    val pendingReaderReturnJump = remember {
        mutableStateOf(
            if (navController.previousBackStackEntry?.destination?.route?.startsWith("ReaderWebPage") == true) {
                // Read once at first composition; ReaderPageContent passes it to the first
                // loadContent and then sets it to null.
                ReaderReturnBridge.readerJumpFor(url, extractPage(url))
            } else null
        )
    }
    // Written by ChapterDrawerHost and read by pendingChapterJumpEffect; each change restarts that
    // effect.
    val pendingChapterJump = remember { mutableStateOf<GlobalChapter?>(null) }
    // True only when the previous route is exactly "FavoritePage"; passed to automaticRefresh with
    // the flag below.
    val openedFromFavorite = remember { navController.previousBackStackEntry?.destination?.route == "FavoritePage" }
    val automaticRefreshTriggered = remember { mutableStateOf(false) }

    // The page the pager settles on is the reader's place (the items' SideEffect misses a settled page that didn't recompose).
    LaunchedEffect(pagerState) { snapshotFlow { pagerState.currentPage }.collect { PageChangeHandler(readerVM, pagerState, scope)() } }
    LaunchedEffect(targetStatusBarColor) { animateStatusBarColor(statusBarContentColor, targetStatusBarColor) }
    // Restarts each time a list scroll starts or stops.
    LaunchedEffect(lazyListState.isScrollInProgress) { fadeHeaderAlpha(lazyListState, headerAlpha) }
    LaunchedEffect(hasRealContent) { automaticRefresh(openedFromFavorite, hasRealContent, readerVM, automaticRefreshTriggered) }
    // Restarts when the pending jump, the current view, content presence or the page count
    // changes.
    LaunchedEffect(pendingChapterJump.value, uiState.value.currentView, hasRealContent, uiState.value.htmlList.size) {
        pendingChapterJumpEffect(readerVM, hasRealContent, lazyListState, pagerState, scope, pendingChapterJump, uiState)
    }
    LaunchedEffect(uiState.value.showChapterDrawer) { toggleChapterDrawer(drawerState, uiState) }
    LaunchedEffect(drawerState.isOpen) { closeDrawerIfClosed(drawerState, readerVM, showSettings) }
    LaunchedEffect(showSettings.value) { systemBarsEffect(window, isExiting, view, showSettings, isFirstEnter) }
    LaunchedEffect(showSettings.value, hasRealContent) { requestFocusWhenReady(view, focusRequester, showSettings, uiState, settingsOnOpen) }
    LaunchedEffect(uiState.value.isVerticalMode) { collectVerticalPageSettled(uiState, lazyListState, readerVM) }
    // Runs once for the page's lifetime: it switches the bars to show on swipe and restores the
    // saved behavior when the page leaves the composition.
    DisposableEffect(Unit) {
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        if (controller == null) onDispose { } else {
            // Saved before it is overwritten, so RestoreSystemBarsOnDispose can put back the
            // behavior the window had.
            val originalBehavior = mutableIntStateOf(controller.systemBarsBehavior)
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            RestoreSystemBarsOnDispose(controller, originalBehavior, view)
        }
    }

    val exitReader = rememberReaderExitAction(readerVM, window, view, navController, isExiting)
    val returnToOriginalPost = rememberReturnToOriginalPostAction(
        readerVM, window, view, favoriteVM, navController, isExiting, url, currentPageIndex, bookTitle
    )
    val onSettingsMaskClick = rememberSettingsMaskClickAction(readerVM, settingsOnOpen, currentPageIndex, showSettings)
    val onVerticalBackgroundClick = rememberVerticalBackgroundClickAction(isExiting, showSettings)
    val closeDrawerAndSettings = remember {
        ReaderPageDrawerAction(drawerState, scope, readerVM, showSettings, settingsOnOpen, currentPageIndex)
    }
    // The two handlers are enabled under opposite conditions, so exactly one takes each back
    // press.
    BackHandler(enabled = drawerState.isOpen || showSettings.value, onBack = closeDrawerAndSettings)
    BackHandler(enabled = !drawerState.isOpen && !showSettings.value, onBack = exitReader)

    // Raised by the settings bar when image scaling is switched on.
    if (showImageWarning.value) {
        AlertDialog(
            onDismissRequest = HideImageWarningAction(showImageWarning),
            title = { Text("加载图片") },
            text = { Text("开启后将加载帖子中的图片，会消耗更多流量和内存，翻页可能变慢。") },
            confirmButton = { LoadImagesButton(readerVM, showImageWarning, ReaderPageConfirmEnableLabel).Content() },
            dismissButton = { CloseWarningButton(showImageWarning, ReaderPageCancelLabel).Content() }
        )
    }

    // Gestures are enabled only while the drawer is open, so a swipe can close it but not open it;
    // opening goes through uiState.showChapterDrawer and its effect.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen,
        drawerContent = {
            ChapterDrawerHost(drawerState, uiState, currentPageIndex, readerVM, scope, lazyListState, pagerState, pendingChapterJump)
        }
    ) {
        // A new ReaderPageContent is built with the current values on every recomposition and
        // invoked at once.
        ReaderPageContent(
            screenCorner, finalBackground, focusRequester, uiState.value.isLoading, scope, showSettings, lastVolKeyTime,
            lazyListState, pagerState, smoothScrollAnimation, uiState, statusBarHeight, statusBarContentColor,
            onSettingsMaskClick = onSettingsMaskClick,
            onSetPageAction = { index -> scope.launch { scrollReaderToPage(readerVM, lazyListState, index, pagerState) } },
            onSetFontSizeAction = readerVM::setFontSize,
            onSetLineHeightAction = readerVM::setLineHeight,
            onSetPaddingAction = readerVM::setPadding,
            onShowChaptersAction = {
                onSettingsMaskClick()
                readerVM.toggleChapterDrawer(true)
            },
            onSetReadingModeAction = readerVM::setReadingMode,
            url = url,
            readerVM = readerVM,
            pendingReaderReturnJump = pendingReaderReturnJump,
            hasRealContent = hasRealContent,
            headerAlpha = headerAlpha,
            onVerticalBackgroundClick = onVerticalBackgroundClick,
            onRefreshAction = readerVM::loadNextView,
            currentTypeface = currentTypeface,
            bookTitle = bookTitle,
            isExiting = isExiting,
            currentPageIndex = currentPageIndex,
            exitReader = exitReader,
            returnToOriginalPost = returnToOriginalPost,
            currentChapterTitle = currentChapterTitle,
            currentPercentage = currentPercentage,
            showImageWarning = showImageWarning
        )()
    }
}
