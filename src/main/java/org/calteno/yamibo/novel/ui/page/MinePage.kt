/*
 * Hosts the Mine tab and, when given a URL, a post opened from the history page, both in a WebView
 * that MinePageVM keeps between visits. startLoading resets the error and loading flags, arms
 * runTimeout with MinePageRetryLoadAction and loads the target. The tab loads only through
 * MinePageStartLoadingCollector, which watches the navigation back stack; a history post loads at
 * once if the WebView is empty. The manga bridge reads the page HTML and passes it with the tapped
 * image URLs to openMangaPages. Each dialog is shown from its own state: mineDialogState for
 * settings and blocklist, and separate flags or nullable values for backup, import, import done,
 * clear cache and updates. MineWebViewClient extends the forum client to record history, sync
 * cookies after login and inject the manga script.
 */
package org.calteno.yamibo.novel.ui.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.component.AppUpdateDialog
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.ui.vm.MinePageVM
import org.calteno.yamibo.novel.ui.widget.ForumBlocklistDialog
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.AppStrings
import org.calteno.yamibo.novel.util.AppUpdateInfo
import org.calteno.yamibo.novel.util.CacheMaintenance
import org.calteno.yamibo.novel.util.DarkThemeColors
import org.calteno.yamibo.novel.util.LanguageModeUtil
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.SettingsUtil
import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager

/** The user's own page on the forum, where the Mine tab opens. */
fun mineHomeUrl(): String = RequestConfig.BASE_URL + "/home.php?mod=space&do=profile&mycenter=1&mobile=2"

/** Brings the Mine page's WebView back to work after a page that showed on top of it. */
internal fun resumeMineWebViewAfterChildPage(webView: WebView) {
    // resumeTimers acts on every WebView in the process, not only this one.
    webView.onResume()
    webView.resumeTimers()
}

/** Sets the app's and the forum's language ("zh-hans" or "zh-hant") and shows [view]'s page in it. */
internal fun setLanguageMode(
    view: WebView,
    @Suppress("UNUSED_PARAMETER") context: Context,
    languageMode: State<String>,
    mode: String
) {
    // Choosing the active mode again returns early, so there is no reload and nothing is saved.
    if (languageMode.value == mode) return
    // The order is: update the shared state, persist the mode, set the forum cookies, and only
    // then reload, so the reloaded page is requested after the cookies are set.
    GlobalData.languageMode.value = mode
    SettingsUtil.saveLanguageMode(mode)
    LanguageModeUtil.applyForumCookies(mode)
    view.reload()
}

/** A size for people: "0 B", "512 B", "1.5 KB", "12.3 MB", "1.20 GB". */
internal fun formatFileSize(bytes: Long): String = when {
    // Negative values also fall here, e.g. -5 gives "-5 B"; 1023 gives "1023 B".
    bytes < 1024 -> "$bytes B"
    // Locale.ROOT keeps the dot as the decimal mark on any device; 1536 bytes gives 1536 / 1024.0
    // = "1.5 KB".
    bytes < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0)
    // 1048576 bytes gives "1.0 MB"; anything from 1073741824 up takes two decimals, e.g.
    // 1288490189 gives "1.20 GB".
    bytes < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f MB", bytes / 1024.0 / 1024)
    else -> String.format(Locale.ROOT, "%.2f GB", bytes / 1024.0 / 1024 / 1024)
}

/**
 * Factory handed to MinePageVM.obtainWebView; the clients and the bridge are attached afterwards,
 * in MinePage.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun createMineWebView(context: Context): WebView = WebView(context).apply {
    // Full size in both directions, so the WebView fills the Box it is placed in.
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    applyForumPageSettings()
    YamiboWebViewClient.setupDownloadListener(this)
}

/**
 * The Mine tab: the user's forum page in a WebView (kept by [MinePageVM] while the tab is away),
 * with the settings dialog and the blocklist, backup, clear-cache and update dialogs. With [url]
 * it is MineHistoryPostPage: that post, opened from the history page.
 */
@SuppressLint("JavascriptInterface")
@Composable
fun MinePage(navController: NavController, url: String? = null) {
    // A non-null url selects the history-post mode: direct first load, navigation-bar padding and
    // no settings or history buttons.
    val fromHistory = url != null
    val context = LocalContext.current
    val activity = context as ComponentActivity
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Scoped to the activity, so this is the same instance the activity's other screens get;
    // minePageVM uses the default owner.
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = activity)
    val minePageVM: MinePageVM = viewModel()
    val scope = rememberCoroutineScope()
    val languageMode = GlobalData.languageMode.collectAsState()
    // Rebuilt on every recomposition from the collected mode, so a language switch relabels the
    // page and dialogs at once.
    val strings = AppStrings.forMode(languageMode.value)
    val isDarkMode by GlobalData.isDarkMode.collectAsState()
    val progress by GlobalData.webProgress.collectAsState()

    val timeoutJob = remember { mutableStateOf<Job?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    val hasError = remember { mutableStateOf(false) }
    val isPullRefreshing = remember { mutableStateOf(false) }
    val showLoadError = remember { mutableStateOf(false) }
    // activeLoadTargetUrl holds the latest started target; activeHistoryTargetUrl starts at the
    // history URL. Both go to the retry action and the history disposable.
    val activeLoadTargetUrl = remember { mutableStateOf<String?>(null) }
    val activeHistoryTargetUrl = remember { mutableStateOf(url) }
    val currentUrl = remember { mutableStateOf<String?>(null) }
    val autoOpenMangaMode = remember { mutableStateOf(false) }
    val savedMangaUrl = remember(calculation = SavedMangaUrlState)

    val mineDialogState = remember { mutableStateOf<MineDialogState>(MineDialogState.None) }
    val showBackupDialog = remember { mutableStateOf(false) }
    val showClearCacheDialog = remember { mutableStateOf(false) }
    val isClearingCache = remember { mutableStateOf(false) }
    val cacheSizeBytes = remember { mutableStateOf(0L) }
    val isBackupWorking = remember { mutableStateOf(false) }
    val pendingImportUri = remember { mutableStateOf<Uri?>(null) }
    val showImportDoneDialog = remember { mutableStateOf(false) }
    val manualUpdateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val manualUpdateFailure = remember { mutableStateOf<String?>(null) }

    val mangaBridge = remember { NativeMangaJSInterface() }
    // Keyed on minePageVM: the kept WebView is reused, but client and bridge are reattached so
    // their callbacks write into this composition's state holders.
    val mineWebView = remember(minePageVM) {
        minePageVM.obtainWebView(context, ::createMineWebView).apply {
            webViewClient = MineWebViewClient(context, scope, timeoutJob, retryCount, isLoading, showLoadError, currentUrl)
            webChromeClient = GlobalData.webChromeClient
            addJavascriptInterface(mangaBridge, PageJsScripts.NATIVE_MANGA_BRIDGE)
        }
    }
    // Loads [target] with the timeout armed: the first timeout reloads once, the second gives up.
    val startLoading: (WebView, String) -> Unit = { webView, target ->
        showLoadError.value = false
        hasError.value = false
        isLoading.value = true
        retryCount.intValue = 0
        activeLoadTargetUrl.value = target
        runTimeout(
            scope, timeoutJob, isLoading, webView,
            MinePageRetryLoadAction(
                target, webView, target, activeLoadTargetUrl, retryCount, hasError, isLoading,
                isPullRefreshing, activeHistoryTargetUrl, showLoadError, scope, timeoutJob
            )
        )
        webView.loadUrl(target)
    }

    if (url != null) {
        // A WebView that already has a URL from an earlier visit is left as it is, not reloaded.
        LaunchedEffect(mineWebView) { if (mineWebView.url == null) startLoading(mineWebView, url) }
    } else {
        // The tab loads the user's page when it shows with a WebView that has none yet.
        LaunchedEffect(mineWebView) {
            // The collector gets each destination's route, with a null route mapped to "", and its
            // startLoading only loads when the WebView is still empty.
            val collector = MinePageStartLoadingCollector(mineWebView, mineHomeUrl())
            collector.startLoading = { webView, target -> if (webView.url == null) startLoading(webView, target) }
            navController.currentBackStackEntryFlow.map { it.destination.route ?: "" }.collect(collector)
        }
    }
    // 帖子里的图片：交给原生漫画阅读页
    LaunchedEffect(mangaBridge) {
        // The HTML reaches openMangaPages as evaluateJavascript returned it; the work is launched
        // in scope because the callback itself is not a coroutine.
        mangaBridge.onTriggerManga = { urlsJoined, clickedIndex, title ->
            mineWebView.evaluateJavascript("document.documentElement.outerHTML") { html ->
                scope.launch {
                    openMangaPages(
                        html, urlsJoined, clickedIndex, context, title, mineWebView, activeHistoryTargetUrl.value,
                        navController, autoOpenMangaMode, currentUrl, savedMangaUrl
                    )
                }
            }
        }
        // Unlike MangaWebPage, the page's back request here walks the WebView history before
        // popping the screen.
        mangaBridge.onGoBack = { if (mineWebView.canGoBack()) mineWebView.goBack() else navController.popBackStack() }
    }
    // MinePageObserverDisposable is the effect's result and receives both owner and observer.
    DisposableEffect(lifecycleOwner, mineWebView) {
        val observer = MinePageResumeObserver(autoOpenMangaMode, mineWebView)
        lifecycleOwner.lifecycle.addObserver(observer)
        MinePageObserverDisposable(lifecycleOwner, observer)
    }
    DisposableEffect(mineWebView) {
        MinePageHistoryDisposable(
            fromHistory, navController, mineWebView, minePageVM, timeoutJob, activeLoadTargetUrl, activeHistoryTargetUrl
        )
    }
    DisposableEffect(Unit) { MinePageDisposable(navController, activity, bottomNavBarVM, view) }
    // Order: WebView history, then the navigation stack; when there is nothing left to pop, the
    // activity finishes.
    BackHandler {
        if (mineWebView.canGoBack()) mineWebView.goBack()
        else if (!navController.popBackStack()) activity.finish()
    }

    // The picker gives a null URI when cancelled. isBackupWorking is set before the launch, so the
    // overlay and disabled buttons appear at once.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isBackupWorking.value = true
        scope.launch { ExportBackupTask(context, uri, strings, isBackupWorking, showBackupDialog).run() }
    }
    // Choosing a file does not import it; the URI is stored and the confirmation dialog below
    // shows while it is non-null.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        showBackupDialog.value = false
        pendingImportUri.value = uri
    }

    // The history view pads for the system navigation bar, and the tab keeps 50dp free at the
    // bottom.
    Column(
        modifier = Modifier.fillMaxSize()
            .then(if (fromHistory) Modifier.navigationBarsPadding() else Modifier.padding(bottom = 50.dp))
    ) {
        // The spacer is exactly the status bar height, tinted to match the page in dark mode or
        // the surface color otherwise.
        Spacer(
            modifier = Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(
                if (isDarkMode) MinePageTopSpacerColor(DarkThemeColors.CLASSIC) else MaterialTheme.colorScheme.surface
            )
        )
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Progress 0 and 100 both hide the spinner. The retry lambda falls back from the given
            // URL to the history URL, then to the home page.
            WebViewWithLoadState(mineWebView, isLoading.value && progress in 1..99, progress, showLoadError.value) {
                startLoading(mineWebView, it ?: url ?: mineHomeUrl())
            }
            if (!fromHistory) {
                IconButton(
                    onClick = { mineDialogState.value = MineDialogState.Settings },
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(Icons.Filled.Settings, contentDescription = strings.settings)
                }
                // Both buttons align TopEnd; the 48dp end padding keeps this one beside the
                // settings button rather than under it.
                IconButton(
                    onClick = { navController.navigate("HistoryPage") },
                    modifier = Modifier.align(Alignment.TopEnd).padding(end = 48.dp)
                ) {
                    Icon(Icons.Filled.History, contentDescription = "浏览历史")
                }
            }
            // The overlay takes all gestures while a backup or import runs, so the WebView and
            // buttons cannot be used.
            if (isBackupWorking.value) {
                Box(
                    modifier = Modifier.fillMaxSize().pointerInput(Unit) { blockGestures() },
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }
            }
        }
    }

    // Only one of settings and blocklist can show at a time, since both come from the same state.
    when (mineDialogState.value) {
        MineDialogState.Settings -> MineSettingsDialog(
            strings, scope, mineDialogState, mineWebView, languageMode, showBackupDialog, showClearCacheDialog,
            isClearingCache, cacheSizeBytes, manualUpdateInfo, manualUpdateFailure
        )
        // Opening a post closes the dialog and loads it in this same WebView through the normal
        // timeout path.
        MineDialogState.Blocklist -> ForumBlocklistDialog(
            onDismiss = SetMineDialogNone(mineDialogState),
            onOpenPost = { postUrl ->
                mineDialogState.value = MineDialogState.None
                startLoading(mineWebView, postUrl)
            }
        )
        MineDialogState.None -> Unit
    }
    // Both buttons stay disabled while a backup or import is in progress.
    if (showBackupDialog.value) {
        AlertDialog(
            onDismissRequest = { showBackupDialog.value = false },
            title = { Text(strings.backup) },
            text = { Text(strings.backupDialogText) },
            confirmButton = {
                TextButton(onClick = ExportBackupClick(exportLauncher), enabled = !isBackupWorking.value, content = { ExportBackupText(strings)(this) })
            },
            dismissButton = {
                TextButton(onClick = ImportBackupClick(importLauncher), enabled = !isBackupWorking.value, content = { ImportBackupText(strings)(this) })
            }
        )
    }
    // The dialog lives exactly as long as pendingImportUri is set; dismissing or cancelling clears
    // it, and confirming passes the URI to MinePageImportBackupClick.
    pendingImportUri.value?.let { importUri ->
        AlertDialog(
            onDismissRequest = MinePageClearPendingImport(pendingImportUri),
            title = { Text(strings.importConfirmTitle) },
            text = { Text(strings.importConfirmText) },
            confirmButton = {
                TextButton(
                    onClick = MinePageImportBackupClick(
                        scope, isBackupWorking, context, importUri, showImportDoneDialog, strings, pendingImportUri
                    ),
                    enabled = !isBackupWorking.value,
                    content = { MinePageConfirmText(strings)(this) }
                )
            },
            dismissButton = { TextButton(onClick = MinePageClearPendingImport(pendingImportUri), content = { MinePageCancelText(strings)(this) }) }
        )
    }
    if (showImportDoneDialog.value) {
        AlertDialog(
            onDismissRequest = { showImportDoneDialog.value = false },
            title = { Text(strings.importDoneTitle) },
            text = { Text(strings.importDoneText) },
            confirmButton = { TextButton(onClick = MinePageRestartClick(context), content = { MinePageRestartText(strings)(this) }) },
            dismissButton = { TextButton(onClick = { showImportDoneDialog.value = false }, content = { MinePageCancelText(strings)(this) }) }
        )
    }
    if (showClearCacheDialog.value) {
        AlertDialog(
            onDismissRequest = DismissClearCacheDialog(showClearCacheDialog),
            title = { Text(strings.clearCache) },
            text = { Text(strings.clearCacheConfirmText) },
            confirmButton = {
                TextButton(
                    onClick = ClearCacheConfirmClick(scope, showClearCacheDialog, isClearingCache, context, cacheSizeBytes),
                    content = { ClearCacheConfirmText(strings)(this) }
                )
            },
            dismissButton = { TextButton(onClick = DismissClearCacheDialog(showClearCacheDialog), content = { ClearCacheCancelText(strings)(this) }) }
        )
    }
    // The update dialog shows while the info is set; dismissing clears it, so a later check can
    // show it again.
    manualUpdateInfo.value?.let { info -> AppUpdateDialog(info, onDismiss = { manualUpdateInfo.value = null }) }
    // Keyed on the reason; clearing the state right after the toast removes the effect, so the
    // same reason from a later check still shows.
    manualUpdateFailure.value?.let { reason ->
        LaunchedEffect(reason) {
            YamiboToast.show(message = String.format(strings.backupFailed, reason))
            manualUpdateFailure.value = null
        }
    }
}

/** The settings dialog: the switches, then backup, blacklist, clear cache, update and feedback. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MineSettingsDialog(
    strings: AppStrings,
    scope: CoroutineScope,
    mineDialogState: MutableState<MineDialogState>,
    mineWebView: WebView,
    languageMode: State<String>,
    showBackupDialog: MutableState<Boolean>,
    showClearCacheDialog: MutableState<Boolean>,
    isClearingCache: MutableState<Boolean>,
    cacheSizeBytes: MutableState<Long>,
    manualUpdateInfo: MutableState<AppUpdateInfo?>,
    manualUpdateFailure: MutableState<String?>,
) {
    val context = LocalContext.current
    val autoSignIn by GlobalData.isAutoSignInEnabled.collectAsState()
    val autoVersionUpdate by GlobalData.isAutoVersionUpdateEnabled.collectAsState()
    val autoClearCache by GlobalData.isAutoClearCacheEnabled.collectAsState()
    val darkMode by GlobalData.isDarkMode.collectAsState()
    val networkOptimization by GlobalData.isDnsOptimizationEnabled.collectAsState()
    val blockPosts by ForumBlocklistManager.enabled.collectAsState()
    LaunchedEffect(Unit) {
        // Measured on the IO dispatcher each time the dialog enters composition, then written back
        // on the caller's dispatcher.
        cacheSizeBytes.value = withContext(Dispatchers.IO) { CacheSizeCalculator(context).calculate() }
    }
    // Remembered per state holder, so the dismiss request and the close button share one action
    // object.
    val close = remember(mineDialogState) { SetMineDialogNone(mineDialogState) }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(strings.settings) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                SettingSwitch(strings.autoSignIn, strings.autoSignInDesc, autoSignIn, AutoSignToggle(scope, context))
                SettingSwitch(strings.autoVersionUpdate, strings.autoVersionUpdateDesc, autoVersionUpdate, AutoVersionUpdateToggle)
                // The description takes the interval in days through String.format.
                SettingSwitch(
                    strings.autoClearCache, String.format(strings.autoClearCacheDesc, CacheMaintenance.AUTO_CLEAR_INTERVAL_DAYS),
                    autoClearCache, AutoClearCacheToggle(context)
                )
                SettingSwitch(strings.darkMode, strings.darkModeDesc, darkMode, DarkModeToggle(mineWebView))
                SettingSwitch(strings.networkOptimization, strings.networkOptimizationDesc, networkOptimization, DnsOptimizationToggle)
                SettingSwitch(strings.blockPosts, strings.blockPostsDesc, blockPosts, BlocklistToggle(ForumBlocklistManager))
                // The switch shows as checked only when the traditional mode is active; the toggle
                // receives the current mode state.
                SettingSwitch(
                    strings.language, strings.languageDesc, languageMode.value == LanguageModeUtil.TRADITIONAL,
                    LanguageModeToggle(mineWebView, context, languageMode)
                )
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Button(onClick = ShowBackupDialogAction(showBackupDialog), content = { BackupButtonContent(strings)(this) })
                    Button(onClick = BlocklistDialogAction(mineDialogState), content = { BlacklistButtonContent(strings)(this) })
                    // Disabled while clearing, so a second clear cannot start before the first
                    // ends.
                    Button(
                        onClick = ShowClearCacheDialog(showClearCacheDialog),
                        enabled = !isClearingCache.value,
                        content = { ClearCacheButtonContent(strings, isClearingCache, cacheSizeBytes)(this) }
                    )
                    Button(
                        onClick = MineCheckUpdateAction(strings, scope, mineDialogState, manualUpdateInfo, manualUpdateFailure),
                        content = { CheckUpdateButtonContent(strings)(this) }
                    )
                    Button(onClick = ReportIssueAction(context, mineDialogState), content = { FeedbackButtonContent(strings)(this) })
                }
            }
        },
        confirmButton = { TextButton(onClick = close, content = { CloseButtonContent(strings)(this) }) }
    )
}

@Composable
private fun SettingSwitch(title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(description, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * The Mine page's client: the forum page client with the cookie sync after a login and the
 * manga bridge script.
 */
private class MineWebViewClient(
    private val context: Context,
    scope: CoroutineScope,
    timeoutJob: MutableState<Job?>,
    retryCount: MutableIntState,
    isLoading: MutableState<Boolean>,
    showLoadError: MutableState<Boolean>,
    private val currentUrl: MutableState<String?>,
) : ForumPageWebViewClient(context, scope, timeoutJob, retryCount, isLoading, showLoadError) {
    /**
     * Null author or section becomes an empty string before being recorded in the Mine history.
     */
    override suspend fun recordThread(url: String, title: String, author: String?, section: String?) =
        recordMineHistory(url, title, author.orEmpty(), section.orEmpty())

    /**
     * A redirect while the current URL contains mod=logging starts the cookie sync in the
     * background; super still decides whether the load is overridden.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // 登录表单提交后的跳转：同步 Cookie 并检查签到
        if (request?.isRedirect == true && view?.url?.contains("mod=logging") == true) {
            scope.launch { syncCookieOnRedirect(context) }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * super runs first so the base client's start handling happens before the checks below.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Blank and null starts return before currentUrl, so a blank page never replaces the last
        // real URL.
        if (url == null || url == "about:blank") return
        // A start on a URL with both mod=logging and loginsubmit=yes also triggers a cookie sync.
        if (url.contains("mod=logging") && url.contains("loginsubmit=yes")) {
            scope.launch { syncCookieOnPageStarted(context) }
        }
        currentUrl.value = url
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // The bootstrap script is injected as soon as the page first becomes visible, before super
        // runs; blank pages are skipped.
        if (url != null && url != "about:blank") view?.evaluateJavascript(PageJsScripts.MANGA_BOOTSTRAP_JS, null)
        super.onPageCommitVisible(view, url)
    }
}
