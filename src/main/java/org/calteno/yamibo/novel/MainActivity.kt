/*
 * Starts the app and hosts its whole Compose UI. MainActivity registers the DataStore and a
 * progress-reporting WebChromeClient in GlobalData, builds a single forum WebView and composes App
 * with it. App loads the cookie and stored settings into GlobalData once per process and then sets
 * GlobalData.isAppInitialized; the update check, the network tasks and the clipboard checks all
 * wait for that flag and for network availability. AppContent draws the navigation graph and
 * layers the bottom bar, the clipboard hint, the update dialog and the toasts over it. The
 * clipboard path runs from inspectClipboard to the showClipboardHint and detectedClipboardUrl
 * states, then to ClipboardLinkHint, whose buttons record GlobalData.lastClipboardUrl and can send
 * the link to BBSPage.
 */
package org.calteno.yamibo.novel

import java.net.URLDecoder
import android.content.ClipboardManager
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.NavType
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.calteno.yamibo.novel.ui.component.AppUpdateDialog
import org.calteno.yamibo.novel.ui.page.BBSPage
import org.calteno.yamibo.novel.ui.page.FavoritePage
import org.calteno.yamibo.novel.ui.page.MangaHomePage
import org.calteno.yamibo.novel.ui.page.MinePage
import org.calteno.yamibo.novel.ui.page.ReaderWebPage
import org.calteno.yamibo.novel.ui.page.ReaderPage
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.ui.widget.BottomNavBar
import org.calteno.yamibo.novel.ui.widget.YamiboToastHost
import org.calteno.yamibo.novel.ui.widget.bottomNavTabs
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient
import org.calteno.yamibo.novel.ui.state.BBSPageState
import org.calteno.yamibo.novel.ui.theme._300文学Theme
import org.calteno.yamibo.novel.util.AppUpdateCheckResult
import org.calteno.yamibo.novel.util.AppUpdateInfo
import org.calteno.yamibo.novel.util.AppUpdateManager
import org.calteno.yamibo.novel.util.CacheMaintenance
import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager
import org.calteno.yamibo.novel.util.CurrentUserUtil
import org.calteno.yamibo.novel.util.LanguageModeUtil
import org.calteno.yamibo.novel.util.SettingsUtil
import org.calteno.yamibo.novel.util.YamiboPostLinkUtil
import org.calteno.yamibo.novel.util.network.NetworkMonitor

/**
 * The delegate gives every Context the same preferences store, backed by a file named "cookies";
 * MainActivity reads it through applicationContext and hands it to GlobalData.dataStore.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "cookies")

/**
 * Full-screen overlay that fades in over 180 ms and places the hint card at the bottom of the
 * screen; zIndex 80 draws it above siblings that keep the default z-order.
 */
@Composable
private fun ClipboardLinkHint(
    url: String,
    lockedNavHeight: Dp,
    navController: NavController,
    currentRoute: String,
    onDismiss: () -> Unit
) {
    val enter = fadeIn(animationSpec = tween(180))
    val exit = fadeOut(animationSpec = tween(120))

    // `AnimatedVisibility` 是 Compose 提供的淡入淡出动画
    // `visible = true` 表示只要这个 Composable 被调用，它就默认是显示的
    // `enter` 和 `exit` 参数控制进入和退出动画
    AnimatedVisibility(
        visible = true,
        modifier = Modifier
            .fillMaxSize()
            .zIndex(80f),
        enter = enter,
        exit = exit
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The bottom padding keeps the card 52 dp above the locked inset, so with
            // lockedNavHeight = 24 dp it sits 76 dp above the screen bottom.
            Surface( // 用于承接锁定到 lockedNavHeight 上方的浮层内容，并提供圆角、阴影和面板底色
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp)
                    .padding(bottom = lockedNavHeight + 52.dp),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 4.dp,
                shadowElevation = 12.dp
            ) {
                ClipboardLinkHintContent(
                    url = url,
                    onDismiss = onDismiss,
                    currentRoute = currentRoute,
                    navController = navController
                )
            }
        }
    }
}

/**
 * Root composable that wires one-time setup, the gated background effects and the shared hint and
 * dialog states into AppContent.
 */
@Composable
fun App(view: WebView?, webChromeClient: WebChromeClient, isRestoring: Boolean = false) {
    // The effects below and AppContent all check this value, so none of them does any work until a
    // composition sees the flag set.
    val appInitialized = GlobalData.isAppInitialized
    val context = LocalContext.current
    val networkFlow = remember { NetworkMonitor.observeNetwork(context) }
    val isNetworkAvailable = networkFlow.collectAsState(initial = false)
    val startPage = GlobalData.homePageRoute.collectAsState()
    val isAutoVersionUpdateEnabled = GlobalData.isAutoVersionUpdateEnabled.collectAsState()

    LaunchedEffect(Unit) {
        // GlobalData outlives this composable, so a second App in the same process, as after
        // activity recreation, skips setup.
        if (GlobalData.isAppInitialized) return@LaunchedEffect

        try {
            // Cookie 是登录状态、后续 WebView 和 API 请求的基础
            GlobalData.currentCookie = GlobalData.cookieFlow.first()
        } catch (e: Exception) {
            // A failed read leaves an empty cookie, and the finally block still loads every
            // setting, so a broken store does not block startup.
            GlobalData.currentCookie = ""
        } finally {
            // The home route is forced to the manga home page on every fresh start, before
            // AppContent reads it as the NavHost start destination.
            GlobalData.homePageRoute.value = "MangaHomePage"

            // 招呼隔壁 SettingsUtil 去拿取上一次存的本地配置
            SettingsUtil.getFavoriteCollapseMode(AppFavoriteCollapsedSetter)
            SettingsUtil.getCustomDnsMode(AppCustomDnsEnabledSetter)
            SettingsUtil.getClickToTopMode(AppClickToTopEnabledSetter)
            SettingsUtil.getAutoSignInMode(AppAutoSignInEnabledSetter)
            SettingsUtil.getAutoClearCacheMode { GlobalData.isAutoClearCacheEnabled.value = it }
            ForumBlocklistManager.load()
            GlobalData.isAutoVersionUpdateEnabled.value =
                SettingsUtil.getAutoVersionUpdateMode()
            SettingsUtil.getDnsOptimizationEnabled(AppDnsOptimizationEnabledSetter)
            SettingsUtil.getDnsOptimizationMode(AppDnsOptimizationModeSetter)
            SettingsUtil.getCustomDnsUrl(AppCustomDnsUrlSetter)
            // 取出本地记录的黑夜模式
            SettingsUtil.getDarkMode(AppDarkModeSetter)
            val languageMode = SettingsUtil.getLanguageMode()
            GlobalData.languageMode.value = languageMode
            LanguageModeUtil.applyForumCookies(languageMode)

            CurrentUserUtil.load()
            // Runs as a child of this effect, so the cache pass is cancelled if App leaves
            // composition first.
            launch(Dispatchers.IO) { CacheMaintenance.clearIfDue(context) }

            GlobalData.darkModeTheme.value = 0
            GlobalData.lightModeTheme.value = 0
            // Set last, so anything that checks the flag finds every setting above already loaded.
            GlobalData.isAppInitialized = true
        }
    }

    // 记录是否为第一次 resume
    val isFirstResume = remember { mutableStateOf(true) }
    // 剪贴板中检测到的帖子链接提示
    val showClipboardHint = remember { mutableStateOf(false) }
    val detectedClipboardUrl = remember { mutableStateOf("") }
    // A non-null value shows the update dialog in AppContent, and clearing it hides the dialog.
    val appUpdateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Kept with remember, not rememberSaveable, so a new composition after recreation may check
    // once more.
    val hasCheckedAppUpdate = remember { mutableStateOf(false) }

    // 发起版本更新的异步判定
    LaunchedEffect(
        appInitialized,
        isNetworkAvailable.value,
        isAutoVersionUpdateEnabled.value
    ) {
        // The effect restarts whenever a key changes, for example when the network comes back, and
        // it does nothing until all three conditions hold.
        if (!appInitialized || !isNetworkAvailable.value || !isAutoVersionUpdateEnabled.value) {
            return@LaunchedEffect
        }

        // The flag is set before the suspending call, so a later restart returns here even if this
        // check was cancelled before it finished.
        if (hasCheckedAppUpdate.value) return@LaunchedEffect
        // 只检查一次
        hasCheckedAppUpdate.value = true

        // Only UpdateAvailable fills appUpdateInfo; null, NoUpdate and Failed all leave the dialog
        // hidden without any message.
        when (val result = AppUpdateManager.checkForUpdateAuto()) {
            null, AppUpdateCheckResult.NoUpdate -> Unit
            is AppUpdateCheckResult.UpdateAvailable -> {
                appUpdateInfo.value = result.info
            }

            is AppUpdateCheckResult.Failed -> Unit
        }
    }

    // 网络检测：只在网络状态改变时触发
    LaunchedEffect(appInitialized, isNetworkAvailable.value) {
        // Keyed on availability, so the refresh runs on the first composition that is initialized
        // and online, then again after each change from offline back to online.
        if (appInitialized && isNetworkAvailable.value) {
            // 把耗时的网络任务放到 IO 线程，不阻塞主线程
            launch(Dispatchers.IO) {
                networkRefreshTask(context)
            }
        }
    }

    // 注册生命周期监听器，专门用来响应用户把 APP 切到后台又切回来的动作
    val lifecycleOwner = LocalLifecycleOwner.current
    // Tied to App rather than to the effects, so work started in it keeps running after an effect
    // is disposed and stops only when App leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // 网络相关的生命周期
    DisposableEffect(lifecycleOwner, appInitialized, isNetworkAvailable.value) {
        // A DisposableEffect must always return an onDispose, so the not-ready case returns an
        // empty one.
        if (!appInitialized || !isNetworkAvailable.value) return@DisposableEffect onDispose { }

        val observer =
            AppResumeObserver(coroutineScope, context, isFirstResume)

        // 开始倾听生命周期事件
        lifecycleOwner.lifecycle.addObserver(observer)
        // Because the effect restarts with its keys, this startup task runs again each time the
        // network returns while the app is initialized.
        coroutineScope.launch(Dispatchers.IO) {
            startupNetworkTask(context)
        }

        // 组件销毁时撤销监听
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Clipboard checks need only initialization, not the network, so they have their own effect.
    DisposableEffect(lifecycleOwner, appInitialized) {
        if (!appInitialized) return@DisposableEffect onDispose { }

        val clipboardObserver = AppClipboardObserver(
            coroutineScope = coroutineScope,
            showClipboardHint = showClipboardHint,
            context = context,
            detectedClipboardUrl = detectedClipboardUrl
        )

        lifecycleOwner.lifecycle.addObserver(clipboardObserver)
        // A screen that is already resumed when this effect starts gets checked immediately
        // instead of waiting for its next resume.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            inspectClipboard(coroutineScope, showClipboardHint, context, detectedClipboardUrl)
        }
        onDispose { lifecycleOwner.lifecycle.removeObserver(clipboardObserver) }
    }

    // The theme wraps the whole app, so every page and overlay reads colors from the same
    // MaterialTheme.
    _300文学Theme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            AppContent(
                appInitialized = appInitialized,
                context = context,
                isRestoring = isRestoring,
                startPage = startPage,
                view = view,
                isNetworkAvailable = isNetworkAvailable,
                detectedClipboardUrl = detectedClipboardUrl,
                showClipboardHint = showClipboardHint,
                webChromeClient = webChromeClient,
                appUpdateInfo = appUpdateInfo
            )
        }
    }
}

/**
 * Builds the forum WebView. BBSPageState is reset first, so page state left from an earlier
 * WebView is not applied to this one.
 */
fun createBbsWebView(
    context: Context,
    chromeClient: WebChromeClient? = null,
): WebView {
    // 为新创建的 BBS WebView 重置页面状态
    BBSPageState.resetForNewBbsWebView()

    return WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // In dark mode it paints a fixed color; otherwise it stays transparent, so the Compose
        // background shows through before the page draws.
        setBackgroundColor(if (GlobalData.isDarkMode.value) 0xFF0D141D.toInt() else android.graphics.Color.TRANSPARENT)

        // 启用硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        settings.apply {
            // BBS 网页的交互和登录逻辑依赖 JS
            javaScriptEnabled = true

            // 启用本地存储
            domStorageEnabled = true
            databaseEnabled = true

            // 使用宽视口来渲染手机版/响应式布局
            useWideViewPort = true
            loadWithOverviewMode = true

            loadsImagesAutomatically = true
            // Compatibility mode lets the WebView decide which HTTP subresources an HTTPS page may
            // load.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // 支持前端 JS 直接调用 window.open() 打开新窗口
            javaScriptCanOpenWindowsAutomatically = true

            // 保留原生的双指缩放功能，不显示缩放按钮
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false

            // 固定文字缩放为 100%
            textZoom = 100
        }
        webViewClient = BBSGlobalWebViewClient(context) // 论坛定制的 WebViewClient
        webChromeClient =
            chromeClient ?: GlobalData.webChromeClient // 未传入时使用 GlobalData 中的通用 chromeClient
        YamiboWebViewClient.setupDownloadListener(this)

        // 启动/恢复 Timers 和渲染刷新
        resumeTimers()
        onResume()
    }
}

/**
 * Reads the first clipboard item and raises the hint for a post link that is new; a hint already
 * on screen is never replaced.
 */
internal fun inspectClipboard(
    coroutineScope: CoroutineScope,
    showClipboardHint: MutableState<Boolean>,
    context: Context,
    detectedClipboardUrl: MutableState<String>
) {
    if (showClipboardHint.value) return
    coroutineScope.launch {
        delay(300)
        // The state is checked again after the delay, because another check may have raised the
        // hint while this one waited.
        if (showClipboardHint.value) return@launch
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return@launch
        val item = clipboardManager.primaryClip
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)
            ?: return@launch
        // Plain text is tried first, then a URI, then the platform text coercion, so a link copied
        // in any of these forms can be found.
        val raw = item.text?.toString()
            ?: item.uri?.toString()
            ?: item.coerceToText(context)?.toString()
        val detectedUrl = YamiboPostLinkUtil.extractPostUrl(raw)
        if (detectedUrl == null) return@launch

        // lastClipboardUrl is written by both hint buttons, so a link that was opened or ignored
        // stays quiet; copying a different link shows the hint again.
        if (detectedUrl != GlobalData.lastClipboardUrl) {
            detectedClipboardUrl.value = detectedUrl
            showClipboardHint.value = true
        }
    }
}

/**
 * Owns the forum WebView for the life of the activity and passes it into the Compose tree.
 */
class MainActivity : ComponentActivity() {
    private var bbsWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Assigned before setContent, so it is already set when App's first effects run.
        GlobalData.dataStore = applicationContext.dataStore
        val chromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                GlobalData.webProgress.value = newProgress
            }
        }
        // Stored globally before the WebView is built, so createBbsWebView and the other pages
        // share this client.
        GlobalData.webChromeClient = chromeClient
        // Each onCreate builds a new WebView, so a recreated activity starts with fresh forum page
        // state.
        val view = createBbsWebView(this, chromeClient)
        bbsWebView = view
        // isRestoring is true only when the system supplies a saved state, as after recreation.
        setContent { App(view, chromeClient, isRestoring = savedInstanceState != null) }
    }

    override fun onDestroy() {
        // Destroying the WebView here pairs with the new one built in onCreate; the field is
        // cleared so the destroyed view is not kept.
        bbsWebView?.destroy()
        bbsWebView = null
        super.onDestroy()
    }
}

/**
 * The navigation graph of the app's pages, with the bottom bar over the top-level pages and the
 * clipboard hint, the update dialog and the toasts above everything.
 */
@Composable
fun AppContent(
    appInitialized: Boolean,
    context: Context,
    isRestoring: Boolean,
    startPage: State<String>,
    view: WebView?,
    isNetworkAvailable: State<Boolean>,
    detectedClipboardUrl: MutableState<String>,
    showClipboardHint: MutableState<Boolean>,
    webChromeClient: WebChromeClient,
    appUpdateInfo: MutableState<AppUpdateInfo?>,
) {
    // Pages read the stored settings, so nothing shows before they are loaded.
    if (!appInitialized) return
    // The activity-scoped BottomNavBarVM below is shared by the bottom bar and the manga web page,
    // unlike this per-composition controller.
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // The cast holds because this is composed inside MainActivity; the ViewModel is scoped to the
    // activity, so all destinations get one instance.
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = context as ComponentActivity)
    val topLevelRoutes = remember { bottomNavTabs.map { it.first } }
    val activeTopLevelRoute = rememberSaveable { mutableStateOf(startPage.value) }
    // The last top-level tab is kept while a child page is open; for example, moving from
    // MangaHomePage to a NativeMangaPage route leaves it at MangaHomePage.
    if (currentRoute != null && currentRoute in topLevelRoutes) activeTopLevelRoute.value = currentRoute

    // The navigation-bar inset only grows, so the bar never jumps.
    val navBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    var lockedNavHeightValue by rememberSaveable { mutableFloatStateOf(0f) }
    // For example, an inset of 0 dp on the first frame and 48 dp later locks 48 dp; a later 0 dp
    // reading keeps 48 dp, also across recreation.
    if (navBarBottom.value > lockedNavHeightValue) lockedNavHeightValue = navBarBottom.value
    val lockedNavHeight = lockedNavHeightValue.dp

    // Enter and exit both last 300 ms with the same easing, so the forward and back slides mirror
    // each other.
    val enterDuration = 300
    val exitDuration = 300
    val enterEasing = FastOutSlowInEasing
    val exitEasing = FastOutSlowInEasing

    Box(modifier = Modifier.fillMaxSize()) {
        // The start destination is read when NavHost is composed, after setup has forced it to
        // MangaHomePage.
        NavHost(
            navController = navController,
            startDestination = startPage.value,
            enterTransition = TopLevelEnterTransition(topLevelRoutes),
            exitTransition = ExitSlideOrFadeTransition(enterDuration, enterEasing, topLevelRoutes),
            popEnterTransition = EnterSlideOrFadeTransition(exitDuration, exitEasing, topLevelRoutes),
            popExitTransition = TopLevelExitTransition(topLevelRoutes),
        ) {
            composable("MangaHomePage") { MangaHomePage(navController) }
            composable("FavoritePage") { FavoritePage(navController = navController) }
            // url and originalUrl are query parameters here, so the route still matches when
            // either one is absent.
            composable(
                "NativeMangaPage?url={url}&originalUrl={originalUrl}",
                arguments = listOf(navArgument("url", DefaultEmptyArgument), navArgument("originalUrl", DefaultEmptyArgument)),
                content = NativeMangaPageDestination(navController)
            )
            composable(
                "MangaWebPage/{url}/{originalUrl}?fastForward={fastForward}&initialPage={initialPage}",
                arguments = listOf(
                    navArgument("url", UrlArgumentType),
                    navArgument("originalUrl", UrlArgumentType),
                    navArgument("fastForward") { type = NavType.BoolType; defaultValue = false },
                    navArgument("initialPage") { type = NavType.IntType; defaultValue = 0 },
                ),
                content = MangaWebRouteContent(navController, webChromeClient, lockedNavHeight, currentRoute, bottomNavBarVM, activeTopLevelRoute)
            )
            composable("HistoryPage") {
                HistoryPageContent(navController, currentRoute, enterDuration, exitDuration, enterEasing, exitEasing)
            }
            composable("BBSPage") { BBSPage(view, navController) }
            composable("MinePage") { MinePage(navController) }
            // Reuses MinePage; a missing url arrives as an empty string via orEmpty.
            composable("MineHistoryPostPage?url={url}", arguments = listOf(navArgument("url", DefaultEmptyArgument))) { entry ->
                MinePage(navController, url = entry.arguments?.getString("url").orEmpty())
            }
            // No argument list is declared, so url is a plain string; it is URL-decoded as UTF-8,
            // which turns "%2F" into "/" and "+" into a space. A null argument composes nothing.
            composable("ReaderPage/{url}") { entry ->
                entry.arguments?.getString("url")?.let { ReaderPage(URLDecoder.decode(it, "utf-8"), navController) }
            }
            composable(
                "OtherWebPage/{url}",
                arguments = listOf(navArgument("url", OtherWebUrlArgumentType)),
                content = OtherWebRouteContent(navController, webChromeClient)
            )
            // Same decoding as ReaderPage, but the url argument uses the OtherWebPage argument
            // type.
            composable("ReaderWebPage/{url}", arguments = listOf(navArgument("url", OtherWebUrlArgumentType))) { entry ->
                entry.arguments?.getString("url")?.let { ReaderWebPage(URLDecoder.decode(it, "utf-8"), navController, webChromeClient) }
            }
        }
        // A null route, before the first entry exists, is not in the list, so the bar stays hidden
        // until a top-level page is shown.
        if (currentRoute in topLevelRoutes) {
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = lockedNavHeight)) {
                BottomNavBar(navController, currentRoute, bottomNavBarVM, activeTopLevelRoute.value)
            }
        }
        // The hint stays on any route and is passed the current route, so it can skip navigating
        // when BBSPage is already shown.
        if (showClipboardHint.value) {
            ClipboardLinkHint(
                url = detectedClipboardUrl.value,
                lockedNavHeight = lockedNavHeight,
                navController = navController,
                currentRoute = currentRoute ?: "",
                onDismiss = { showClipboardHint.value = false }
            )
        }
        // Clearing the state closes the dialog for good, because hasCheckedAppUpdate blocks
        // another check in this composition.
        appUpdateInfo.value?.let { info -> AppUpdateDialog(info, onDismiss = { appUpdateInfo.value = null }) }
        YamiboToastHost()
    }
}

/**
 * The clipboard hint's card: the copied post link, "open" (the post in the forum tab) and
 * "ignore". Either way the link is remembered, so it is not offered again.
 */
@Composable
fun ClipboardLinkHintContent(
    url: String,
    onDismiss: () -> Unit,
    currentRoute: String,
    navController: NavController,
) {
    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp)) {
        Text("检测到剪贴板中的帖子链接", style = MaterialTheme.typography.titleMedium)
        Text(
            url,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Ignore only records the link as seen and closes the card.
            TextButton(onClick = {
                GlobalData.lastClipboardUrl = url
                onDismiss()
            }) { Text("忽略") }
            Spacer(modifier = Modifier.width(4.dp))
            // Open records the link, closes the card and hands the URL to the forum page through
            // BBSPageState.pendingUrl, navigating only when BBSPage is not already current.
            TextButton(onClick = {
                GlobalData.lastClipboardUrl = url
                onDismiss()
                BBSPageState.pendingUrl.value = url
                if (currentRoute != "BBSPage") {
                    navController.navigate("BBSPage") {
                        // Pops back to the graph's start destination and saves the popped pages'
                        // state; single-top keeps a second BBSPage off the stack.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                    }
                }
            }) { Text("打开") }
        }
    }
}
