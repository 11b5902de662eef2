package org.calteno.yamibo.novel.ui.page

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.WebViewPool
import org.calteno.yamibo.novel.util.history.HistoryUtil

/**
 * A forum page in a WebView of its own (a favorite that is neither novel nor manga): a load that
 * times out is retried once, then (or on a load error) the page offers "重试"; the threads it
 * shows go into the history. The bottom bar hides while it is open.
 */
@Composable
fun OtherWebPage(url: String, navController: NavController, webChromeClient: WebChromeClient) {
    val context = LocalContext.current
    val activity = context as ComponentActivity
    val view = LocalView.current
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = activity)
    val scope = rememberCoroutineScope()
    val timeoutJob = remember { mutableStateOf<Job?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val isLoading = remember { mutableStateOf(true) }
    val showLoadError = remember { mutableStateOf(false) }
    val progress by GlobalData.webProgress.collectAsState()

    val webView = remember {
        WebViewPool.obtain(context).apply {
            applyForumPageSettings()
            webViewClient = OtherWebViewClient(context, scope, timeoutJob, retryCount, isLoading, showLoadError)
            this.webChromeClient = webChromeClient
            YamiboWebViewClient.setupDownloadListener(this)
        }
    }
    val load = { target: String ->
        startForumPageLoading(webView, target, scope, timeoutJob, retryCount, isLoading, showLoadError, "OtherWebPage")
    }

    DisposableEffect(webView) {
        load(url)
        onDispose {
            timeoutJob.value?.cancel()
            WebViewPool.recycle(webView)
        }
    }
    DisposableEffect(Unit) {
        bottomNavBarVM.setBottomNavBarVisibility(false)
        OtherWebPageDisposableEffect(navController, activity, bottomNavBarVM, view)
    }
    BackHandler {
        if (webView.canGoBack()) webView.goBack() else navController.popBackStack()
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
        WebViewWithLoadState(webView, isLoading.value && progress < 100, progress, showLoadError.value) { load(it ?: url) }
    }
}

/** Loads [target] in [webView] with the timeout armed: the first timeout retries once (RetryLoadingAction). */
internal fun startForumPageLoading(
    webView: WebView,
    target: String,
    scope: CoroutineScope,
    timeoutJob: MutableState<Job?>,
    retryCount: MutableIntState,
    isLoading: MutableState<Boolean>,
    showLoadError: MutableState<Boolean>,
    logTag: String,
) {
    showLoadError.value = false
    isLoading.value = true
    retryCount.intValue = 0
    runTimeout(scope, timeoutJob, isLoading, webView, RetryLoadingAction(webView, retryCount, isLoading, showLoadError, scope, timeoutJob, logTag))
    webView.loadUrl(target)
}

/** The settings every forum page's WebView gets, and its background for the theme. */
@SuppressLint("SetJavaScriptEnabled")
internal fun WebView.applyForumPageSettings() {
    setBackgroundColor(if (GlobalData.isDarkMode.value) 0xFF0D141D.toInt() else android.graphics.Color.TRANSPARENT)
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        loadsImagesAutomatically = true
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        textZoom = 100
    }
}

/**
 * A page's pooled [webView] with the loading bar while [loading], and "页面加载失败" with the
 * retry button when [showLoadError]; retry gets the page's URL (unless blank).
 */
@Composable
internal fun BoxScope.WebViewWithLoadState(webView: WebView, loading: Boolean, progress: Int, showLoadError: Boolean, retry: (String?) -> Unit) {
    AndroidView(
        factory = {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView
        },
        modifier = Modifier.fillMaxSize()
    )
    if (loading) {
        LinearProgressIndicator(
            progress = { progress / 100f },
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter)
        )
    }
    if (showLoadError) {
        Column(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text("页面加载失败", color = MaterialTheme.colorScheme.onBackground)
            Button(onClick = { retry(webView.url?.takeUnless { it == "about:blank" }) }, content = OtherWebPageRetryLabel)
        }
    }
}

/**
 * The client of a forum page with a loading state (OtherWebPage, the Mine page): the BBS tab's
 * rules, then the load ends at its first commit, a failed page on screen shows the error unless
 * a retry is under way, and the threads that show go into the history through [recordThread].
 */
internal abstract class ForumPageWebViewClient(
    context: Context,
    protected val scope: CoroutineScope,
    private val timeoutJob: MutableState<Job?>,
    private val retryCount: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val showLoadError: MutableState<Boolean>,
) : BBSGlobalWebViewClient(context) {
    /** Saves a thread that showed (its title, author and board) to the history. */
    protected abstract suspend fun recordThread(url: String, title: String, author: String?, section: String?)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (url == null || url == "about:blank") return
        GlobalData.webProgress.value = 0
        isLoading.value = true
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        if (view == null || url == null || url == "about:blank") return
        // The first commit of a load ends it: no timeout, no retries, no error view.
        if (isLoading.value) {
            timeoutJob.value?.cancel()
            retryCount.intValue = 0
            isLoading.value = false
            showLoadError.value = false
        }
        // 帖子页可见后读取标题、作者和版块，记入浏览历史
        if (HistoryUtil.isThreadUrl(url)) {
            view.evaluateJavascript(PageJsScripts.EXTRACT_THREAD_INFO_JS) { result -> recordHistory(url, result) }
        }
    }

    /** Saves the thread info that EXTRACT_THREAD_INFO_JS returned (a JSON string); none without a title. */
    private fun recordHistory(url: String, result: String?) {
        try {
            val json = if (result?.startsWith("\"") == true) JSON.parse(result) as String else result
            val info = JSON.parseObject(json) ?: return
            val title = info.getString("title") ?: ""
            if (title.isBlank()) return
            scope.launch(Dispatchers.IO) { recordThread(url, title, info.getString("author"), info.getString("section")) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url == "about:blank") return
        isLoading.value = false
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        onMainFrameError(view, request)
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        onMainFrameError(view, request)
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /** A failed forum page on screen stops the load; the error shows unless a retry is under way. */
    private fun onMainFrameError(view: WebView?, request: WebResourceRequest?) {
        if (request == null || !request.isForMainFrame) return
        val failedUrl = request.url?.toString() ?: ""
        if (failedUrl.isNotEmpty() && failedUrl != view?.url) return
        if (!BBSGlobalWebViewClient.isYamiboUrl(failedUrl)) return
        timeoutJob.value?.cancel()
        isLoading.value = false
        if (retryCount.intValue == 0) showLoadError.value = true
    }
}

/** OtherWebPage's client: the forum page client with the page's hide and bootstrap scripts. */
private class OtherWebViewClient(
    context: Context,
    scope: CoroutineScope,
    timeoutJob: MutableState<Job?>,
    retryCount: MutableIntState,
    isLoading: MutableState<Boolean>,
    showLoadError: MutableState<Boolean>,
) : ForumPageWebViewClient(context, scope, timeoutJob, retryCount, isLoading, showLoadError) {
    /** The pooled WebView's history (about:blank before the page) is cleared on the first finish. */
    private var isHistoryCleared = false

    override suspend fun recordThread(url: String, title: String, author: String?, section: String?) =
        addCommitVisibleHistory(url, title, author, section)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (url != "about:blank") view?.evaluateJavascript(PageJsScripts.OTHER_WEB_HIDE_COMMAND, null)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        if (url != null && url != "about:blank") view?.evaluateJavascript(PageJsScripts.OTHER_COMMIT_BOOTSTRAP_JS, null)
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (url != "about:blank" && !isHistoryCleared) {
            view?.clearHistory()
            isHistoryCleared = true
        }
        super.onPageFinished(view, url)
    }
}
