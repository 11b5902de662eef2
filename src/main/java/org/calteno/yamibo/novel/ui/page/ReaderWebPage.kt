package org.calteno.yamibo.novel.ui.page

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import kotlinx.coroutines.Job
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.util.WebViewPool
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/** [url] at forum page [page]: its page= parameter or thread-T-N- part set to it, else page= added (none for page 1). */
internal fun getPagedUrl(url: String, page: Int): String = when {
    Regex("[?&]page=\\d+").containsMatchIn(url) -> url.replace(Regex("([?&])page=\\d+"), "$1page=$page")
    Regex("thread-\\d+-\\d+-").containsMatchIn(url) -> url.replace(Regex("(thread-\\d+-)\\d+-"), "$1$page-")
    page <= 1 -> url
    else -> url.substringBefore('#') + (if ('?' in url) "&" else "?") + "page=$page"
}

/**
 * A novel thread in a pooled WebView ("原帖" of the reader): it opens at the page the favorite
 * saved, records the page it shows to the favorite and the thread to the history, refreshes the
 * reader's cached page when the forum's post was edited since, and loads the original post the
 * reader asks for. A load that times out is retried once, then (or on a load error) the page
 * offers "重试". The bottom bar hides while it is open.
 */
@Composable
fun ReaderWebPage(url: String, navController: NavController, webChromeClient: WebChromeClient) {
    val context = LocalContext.current
    val activity = context as ComponentActivity
    val view = LocalView.current
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = activity)
    val scope = rememberCoroutineScope()
    val timeoutJob = remember { mutableStateOf<Job?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(true) }
    val showLoadError = remember { mutableStateOf(false) }
    val currentUrl = remember { mutableStateOf<String?>(null) }
    val pageTitle = remember { mutableStateOf<String?>(null) }
    val baseIndex = remember { mutableIntStateOf(-1) }
    val canGoBack = remember { mutableStateOf(false) }
    val pendingOriginalPostTargetUrl = remember { mutableStateOf<String?>(null) }
    val pendingOriginalPostRequestId = remember { mutableStateOf<Long?>(null) }
    val isHistoryCleared = remember { mutableStateOf(false) }
    val progress by GlobalData.webProgress.collectAsState()
    // A relative url is taken as one of the forum's.
    val finalUrl = remember(url) { YamiboRetrofit.absolute(url) }

    val webView = remember {
        WebViewPool.obtain(context).apply {
            applyForumPageSettings()
            webViewClient = ReaderWebViewClient(
                timeoutJob, retryCount, isLoading, showLoadError, context, url, currentUrl, pageTitle, baseIndex, canGoBack,
                pendingOriginalPostTargetUrl, pendingOriginalPostRequestId, scope, isHistoryCleared, READER_WEB_PROBE_JS,
                finalUrl, this
            )
            this.webChromeClient = webChromeClient
            YamiboWebViewClient.setupDownloadListener(this)
        }
    }
    val startLoading = { target: WebView, targetUrl: String ->
        startForumPageLoading(target, targetUrl, scope, timeoutJob, retryCount, isLoading, showLoadError, "ReaderWebPage")
    }

    LaunchedEffect(webView) { resolveAndStartLoading(url, finalUrl, startLoading, webView) }
    // The reader asks for its forum page when it returns here ("原帖"); the client clears the
    // request once that page shows.
    LaunchedEffect(webView) {
        ReaderReturnBridge.originalPostRequest.collect { request ->
            if (request == null || request.id == pendingOriginalPostRequestId.value) return@collect
            pendingOriginalPostRequestId.value = request.id
            pendingOriginalPostTargetUrl.value = request.url
            startLoading(webView, request.url)
        }
    }
    DisposableEffect(webView) {
        onDispose {
            timeoutJob.value?.cancel()
            WebViewPool.recycle(webView)
        }
    }
    DisposableEffect(Unit) {
        bottomNavBarVM.setBottomNavBarVisibility(false)
        ReaderWebPageDisposeEffect(navController, activity, bottomNavBarVM, view)
    }
    BackHandler {
        if (canGoBack.value && webView.canGoBack()) webView.goBack() else navController.popBackStack()
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
        WebViewWithLoadState(webView, isLoading.value && progress < 100, progress, showLoadError.value) { startLoading(webView, it ?: finalUrl) }
    }
}
