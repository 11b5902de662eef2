/*
 * Shows a manga thread in a WebView taken from WebViewPool and hands a tapped post image to the
 * native manga reader. The composable creates the loading state: timeout job, retry count, loading
 * and error flags, current URL, base index and back flag. MangaWebViewClient and
 * startForumPageLoading both receive that state, so client callbacks and retries drive the same
 * loading view. A DisposableEffect starts the first load through loadFavoriteAndStart and, on
 * dispose, cancels the timeout, removes the bridge and recycles the WebView. A snapshotFlow feeds
 * each loaded thread page's HTML to MangaDirectoryVM, and the bridge callback fills GlobalData
 * before navigating to NativeMangaPage.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import java.net.URLEncoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.vm.MangaDirectoryVM
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.WebViewPool
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/** Reads the whole document of a page (for the directory). */
internal const val READ_PAGE_HTML_JS = "document.documentElement.outerHTML"

/** Back from a child page (the native reader): the WebView runs again. */
internal fun resumeMangaWebViewAfterChildPage(webView: WebView) {
    // resumeTimers is global to the process, so this restarts JavaScript timers for every WebView,
    // not only this one.
    webView.onResume()
    webView.resumeTimers()
}

/**
 * A manga thread in a WebView of its own, in the mobile template at the favorite's saved forum
 * page: a load that times out is retried once, then the page offers "重试"; each thread page's
 * HTML builds the directory; a tap on a post image opens the native reader at that image
 * (the page's script calls [NativeMangaJSInterface.openNativeManga]).
 * [fastForward] and [initialPage] come with the route; no caller asks for a fast forward yet.
 */
@Composable
fun MangaWebPage(
    url: String,
    navController: NavHostController,
    webChromeClient: WebChromeClient,
    originalUrl: String,
    @Suppress("UNUSED_PARAMETER") fastForward: Boolean,
    @Suppress("UNUSED_PARAMETER") initialPage: Int,
) {
    val context = LocalContext.current
    // The cast throws unless this composable is hosted by a ComponentActivity.
    val activity = context as ComponentActivity
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val mangaDirVM: MangaDirectoryVM = viewModel()
    val scope = rememberCoroutineScope()
    val timeoutJob = remember { mutableStateOf<Job?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(true) }
    val showLoadError = remember { mutableStateOf(false) }
    // CurrentUrlState is the remember calculation, so it runs once; the result is read as a
    // nullable URL below and is handed to the client to update.
    val currentUrl = remember(calculation = CurrentUrlState)
    val baseIndex = remember { mutableIntStateOf(-1) }
    val canGoBack = remember { mutableStateOf(false) }
    val isHistoryCleared = remember { mutableStateOf(false) }
    val isWaitingForNativeReturn = remember { mutableStateOf(false) }
    val progress by GlobalData.webProgress.collectAsState()
    // Keyed on url only: the relative route URL is made absolute, then forced to the mobile
    // template; it is the fallback for every load and for the reader's page URL.
    val safeUrl = remember(url) {
        ReaderReturnBridge.forceMobileTemplate(YamiboRetrofit.absolute(url))
    }

    val jsInterface = remember { NativeMangaJSInterface() }
    // Unkeyed remember, so the pooled WebView is obtained and configured once for this screen's
    // lifetime; the client gets the same state holders this composable reads.
    val webView = remember {
        WebViewPool.obtain(context).apply {
            applyForumPageSettings()
            webViewClient = MangaWebViewClient(
                timeoutJob, retryCount, isLoading, showLoadError, context, url, currentUrl, baseIndex,
                canGoBack, this, isHistoryCleared, scope
            )
            // The explicit this is needed because the parameter of the same name shadows the
            // WebView property inside apply; without it the line would assign to the parameter.
            this.webChromeClient = webChromeClient
            YamiboWebViewClient.setupDownloadListener(this)
            // Page scripts reach jsInterface under this name; it is removed in onDispose before
            // the WebView goes back to the pool.
            addJavascriptInterface(jsInterface, PageJsScripts.NATIVE_MANGA_BRIDGE)
        }
    }
    // The tapped post image: the reader opens on the post's images at that one
    jsInterface.onTriggerManga = { urlsJoined, clickedIndex, title ->
        val urls = urlsJoined.split("|||").map { it.trim() }.filter { it.isNotBlank() }.distinct()
        if (urls.isNotEmpty()) {
            // Clamps the index after trimming, dropping blanks and deduplicating, e.g. three URLs
            // with clickedIndex 5 gives 2, and -1 gives 0.
            val index = clickedIndex.coerceIn(0, urls.lastIndex)
            MangaImagePipeline.handoffPrefetch(context.applicationContext, urls, index)
            // The route carries only the page URLs, so the image list, index and title reach the
            // reader through GlobalData; tempHtml is set empty so an earlier value does not carry
            // over.
            GlobalData.tempMangaUrls = urls
            GlobalData.tempMangaIndex = index
            GlobalData.tempHtml = ""
            GlobalData.tempTitle = title
            webView.evaluateJavascript(PageJsScripts.REMOVE_TRANSITION_STYLE_JS, null)
            // ResumeStatusBarObserver receives this flag and reads it when the screen resumes
            // after the reader.
            isWaitingForNativeReturn.value = true
            // Prefers the URL the client last saw, then the WebView's own, then safeUrl; both URLs
            // are encoded because they become query values of the route.
            val pageUrl = URLEncoder.encode(currentUrl.value ?: webView.url ?: safeUrl, "utf-8")
            navController.navigate("NativeMangaPage?url=$pageUrl&originalUrl=${URLEncoder.encode(originalUrl, "utf-8")}")
        }
    }
    // The page's own back request pops this screen directly, without walking the WebView history
    // as BackHandler does.
    jsInterface.onGoBack = { navController.popBackStack() }

    // One load path for the first load and for the retry button, bound to this screen's timeout
    // and flags.
    val load = { loadingView: WebView, target: String ->
        startForumPageLoading(loadingView, target, scope, timeoutJob, retryCount, isLoading, showLoadError, "MangaWebPage")
    }

    // webView never changes, so this runs once; cancelling the timeout job on dispose keeps a
    // pending retry from firing on a WebView that has been recycled.
    DisposableEffect(webView) {
        scope.launch { loadFavoriteAndStart(originalUrl, safeUrl, load, webView) }
        onDispose {
            timeoutJob.value?.cancel()
            webView.removeJavascriptInterface(PageJsScripts.NATIVE_MANGA_BRIDGE)
            WebViewPool.recycle(webView)
        }
    }
    // Keyed on the lifecycle owner, so a new owner gets the observer and the old one loses it.
    DisposableEffect(lifecycleOwner) {
        val observer = ResumeStatusBarObserver(activity, view, isWaitingForNativeReturn, webView)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Each thread page that has loaded gives its HTML to the directory
    LaunchedEffect(webView) {
        // Emits a new pair when either the loading flag or the URL changes; a page is read only
        // once loading has ended on a thread URL.
        snapshotFlow { isLoading.value to currentUrl.value }.collect { (loading, pageUrl) ->
            if (loading || pageUrl == null || !HistoryUtil.isThreadUrl(pageUrl)) return@collect
            // The title is taken before the asynchronous script call, so it belongs to the same
            // page as pageUrl.
            val pageTitle = webView.title ?: ""
            // evaluateJavascript delivers the HTML as a JSON string literal on the main thread; a
            // null result is passed on as an empty string.
            webView.evaluateJavascript(READ_PAGE_HTML_JS) { result ->
                scope.launch { initDirectoryFromHtml(result ?: "", mangaDirVM, pageUrl, pageTitle) }
            }
        }
    }
    BackHandler {
        if (canGoBack.value) webView.goBack() else navController.popBackStack()
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        // The spinner shows only while loading and below 100 percent; the retry lambda reloads the
        // URL it is given, or safeUrl when that is null.
        WebViewWithLoadState(webView, isLoading.value && progress < 100, progress, showLoadError.value) { load(webView, it ?: safeUrl) }
    }
}
