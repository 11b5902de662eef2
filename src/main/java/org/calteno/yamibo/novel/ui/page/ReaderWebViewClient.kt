/*
 * Runs a reader WebView through each page load. It rewrites or proxies some requests, keeps the
 * caller's Compose state for loading, errors and back navigation up to date, and records history,
 * favorites and cache refreshes once a page is visible or finished. Link clicks go to
 * handleCommonUrlOverride first. Resource requests pass through theme HTML injection, then the
 * static asset proxy, then the forum image proxy chain. Load state moves through onPageStarted,
 * doUpdateVisitedHistory, onPageCommitVisible and onPageFinished, while the error and render-crash
 * callbacks end a load early. baseIndexState holds the back-forward index below which going back
 * is not offered, and -1 means it is not set yet.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.alibaba.fastjson2.JSON
import java.io.ByteArrayInputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets
import kotlin.text.RegexOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.module.CoilWebViewProxy
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.StaticAssetProxy
import org.calteno.yamibo.novel.util.WebViewImagePolicy
import org.calteno.yamibo.novel.util.WebViewPool
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/**
 * 阅读器专用的 WebViewClient 封装，负责处理 WebView 的各种生命周期回调、URL 拦截、错误处理和资源劫持。
 *
 * @property timeoutJobState 当前正在运行的加载超时 Job 状态
 * @property retryCountState 当前已发生的重试次数状态
 * @property isLoadingState WebView 是否正在加载的状态标识
 * @property showLoadErrorState 是否显示加载错误界面的状态标识
 * @property context Android 上下文
 * @property url 初始加载的原始 URL
 * @property currentUrlState 当前真实访问的 URL 状态
 * @property pageTitleState 页面标题状态
 * @property baseIndexState 允许返回上一页所依据的基准历史记录索引
 * @property canGoBackState 标识当前是否允许返回上一页的状态
 * @property pendingOriginalPostTargetUrlState 待返回的原始贴子 URL 状态
 * @property pendingOriginalPostRequestIdState 待返回的原始贴子的请求 ID 状态
 * @property scope 协程作用域，用于执行异步任务
 * @property isHistoryClearedState 记录页面历史记录是否已被清空的状态标识
 * @property readerWebProbeJs 阅读器注入 WebView 所需的 JavaScript 探测脚本
 * @property finalUrl 最终目标 URL 字符串
 * @property readerWebView 阅读器核心的 WebView 实例
 */
class ReaderWebViewClient(
    private val timeoutJobState: MutableState<Job?>,
    private val retryCountState: MutableIntState,
    private val isLoadingState: MutableState<Boolean>,
    private val showLoadErrorState: MutableState<Boolean>,
    private val context: Context,
    private val url: String,
    private val currentUrlState: MutableState<String?>,
    private val pageTitleState: MutableState<String?>,
    private val baseIndexState: MutableIntState,
    private val canGoBackState: MutableState<Boolean>,
    private val pendingOriginalPostTargetUrlState: MutableState<String?>,
    private val pendingOriginalPostRequestIdState: MutableState<Long?>,
    private val scope: CoroutineScope,
    private val isHistoryClearedState: MutableState<Boolean>,
    private val readerWebProbeJs: String,
    private val finalUrl: String,
    private val readerWebView: WebView
) : YamiboWebViewClient() {

    /**
     * Counts forum content images sent to the image proxy for the current page. onPageStarted
     * resets it to zero and shouldInterceptRequest increments it. WebView calls
     * shouldInterceptRequest off the main thread, so the counter is atomic.
     */
    val contentImageCount = AtomicInteger(0)

    // 拦截 URL 跳转
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A non-null result from the shared handler decides the navigation. A null result falls
        // through to the parent class's decision.
        val result = this.handleCommonUrlOverride(view, request?.url?.toString())
        if (result != null) return result
        return super.shouldOverrideUrlLoading(view, request)
    }

    // 兼容旧版拦截 URL 跳转
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        urlString: String?
    ): Boolean {
        val result = this.handleCommonUrlOverride(view, urlString)
        if (result != null) return result
        // The legacy overload gets a nullable string, so an empty string is passed to the parent
        // when it is null.
        return super.shouldOverrideUrlLoading(view, urlString ?: "")
    }

    // 拦截表单重发
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        // Always resends the form data when WebView asks about resubmitting, so reloading or going
        // back to a POST result goes ahead without a prompt.
        resend?.sendToTarget()
    }

    // 处理渲染进程崩溃
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        if (view != null) {
            // The crashed view is taken out of the pool so it is not handed out again.
            WebViewPool.discard(view)
        }
        timeoutJobState.value?.cancel()
        retryCountState.intValue = 0
        isLoadingState.value = false
        showLoadErrorState.value = true
        // Returning true tells WebView the crash was handled, so the app process keeps running.
        // Before that, the load is marked over, the retry count is reset and the error screen is
        // shown.
        return true
    }

    // 拦截资源请求 (图片劫持、主题样式注入等)
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A missing request or URL becomes an empty string, so the contains checks below simply
        // fail.
        val urlStr = request?.url?.toString() ?: ""
        val accept = request?.requestHeaders?.get("Accept") ?: ""

        // 主题样式注入
        if (request != null && request.isForMainFrame && request.method == "GET" &&
            (GlobalData.isDarkMode.value || GlobalData.lightModeTheme.value > 0) &&
            urlStr.contains("bbs.yamibo.com")
        ) {
            // Only main-frame GET pages on the forum host get theme injection, and only while dark
            // mode or a nonzero light theme is active. If the proxy returns null, the request
            // continues down the normal path.
            val proxyHtml = YamiboRetrofit.proxyHtmlForDarkMode(request)
            if (proxyHtml != null) {
                // The context must be a ComponentActivity here, otherwise the cast throws.
                val metrics = (context as ComponentActivity).resources.displayMetrics
                // A view that has not been laid out reports width 0, so the screen width is used
                // instead.
                val viewWidth = view?.width?.takeIf { it > 0 } ?: metrics.widthPixels
                val scaleFactor = PageJsScripts.calculateDesktopFitScale(viewWidth, metrics.density)
                val html = PageJsScripts.injectThemeCssIntoHtml(
                    proxyHtml,
                    GlobalData.isDarkMode.value,
                    GlobalData.darkModeTheme.value,
                    GlobalData.lightModeTheme.value,
                    scaleFactor
                ).toByteArray(Charsets.UTF_8)
                return WebResourceResponse(
                    "text/html", "utf-8",
                    ByteArrayInputStream(html)
                )
            }
        }

        StaticAssetProxy.tryProxySafeStaticAsset(request)?.let { return it }

        // A request counts as an image if its Accept header mentions image/, if an image extension
        // appears anywhere in the URL (query included), or if the URL contains "attachment".
        val isImage = accept.contains("image/", ignoreCase = true) ||
                urlStr.contains(Regex("\\.(jpg|jpeg|png|webp|gif)", RegexOption.IGNORE_CASE)) ||
                urlStr.contains("attachment")


        if (request != null && !request.isForMainFrame && request.method == "GET") {
            // Only sub-resource GETs on yamibo.com that the policy accepts qualify. URLs that look
            // like page decoration (smileys, avatars, common, template, block or static images)
            // are excluded.
            if (urlStr.contains("yamibo.com") && isImage
                && WebViewImagePolicy.shouldProxyForumAttachment(urlStr)
                && !urlStr.contains("smiley")
                && !urlStr.contains("avatar")
                && !urlStr.contains("common")
                && !urlStr.contains("static/image")
                && !urlStr.contains("template")
                && !urlStr.contains("block")
            ) {

                contentImageCount.incrementAndGet()

                // 将 WebResourceRequest 的请求头交给图片代理
                val headersMap = mutableMapOf<String, String>()
                // The WebView request headers are copied into a plain map for the image proxy.
                request.requestHeaders?.let { headers ->
                    for ((key, value) in headers) {
                        headersMap[key] = value
                    }
                }

                // The Coil-backed proxy is tried first, and the Retrofit resource proxy is the
                // fallback.
                val coilResp = CoilWebViewProxy.interceptImage(context, urlStr, headersMap)
                if (coilResp != null) {
                    return coilResp
                }
                YamiboRetrofit.proxyWebViewResource(request)?.let { return it }

                // If both proxies return null, an empty 404 response is returned, so WebView does
                // not fetch the image itself.
                return WebResourceResponse(
                    "image/jpeg",
                    "utf-8",
                    404,
                    "Blocked by Interceptor",
                    null,
                    "".byteInputStream()
                )
            }
        }

        // All other requests get the parent class's handling.
        return super.shouldInterceptRequest(view, request)
    }

    // 页面开始加载时的回调
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // This checks the URL the client was created with, not the callback's url, so a client
        // built for about:blank or a warmup URL never touches the loading state here.
        if (this.url == "about:blank" || this.url.contains("warmup=true")) return
        GlobalData.webProgress.value = 0
        this.contentImageCount.set(0)
        isLoadingState.value = true
        currentUrlState.value = url
        // If the view has no title yet, the previous title is kept.
        pageTitleState.value = view?.title ?: pageTitleState.value
        view?.let { webView ->
            val history = webView.copyBackForwardList()
            // If the user has gone back below the base index, the base index is lowered to match.
            // Example: with base 2 and current 1, base becomes 1 and canGoBack is false. Later, at
            // current 3, canGoBack is true.
            if (baseIndexState.intValue != -1 && history.currentIndex < baseIndexState.intValue) {
                baseIndexState.intValue = history.currentIndex
            }
            canGoBackState.value =
                baseIndexState.intValue != -1 && history.currentIndex > baseIndexState.intValue
        }
        // Runs the hide command as soon as loading starts, before the page is visible.
        view?.evaluateJavascript(PageJsScripts.OTHER_WEB_HIDE_COMMAND, null)
    }

    // 更新 WebView 历史记录时的回调
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        view?.let { webView ->
            val history = webView.copyBackForwardList()
            // The first history update sets the base at the current entry, so back navigation is
            // offered only after moving forward from it.
            if (baseIndexState.intValue == -1) {
                baseIndexState.intValue = history.currentIndex
            } else if (history.currentIndex < baseIndexState.intValue) {
                baseIndexState.intValue = history.currentIndex
            }
            canGoBackState.value =
                baseIndexState.intValue != -1 && history.currentIndex > baseIndexState.intValue
        }
        // History changes that arrive with no active load, such as in-page URL changes, mark
        // progress as complete.
        if (!isLoadingState.value) {
            GlobalData.webProgress.value = 100
        }
    }

    // 页面内容变得可见时的回调
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // Unlike onPageStarted, this checks the callback's url, so blank and warmup pages are
        // skipped here.
        if (url == "about:blank" || url?.contains("warmup=true") == true) return
        super.onPageCommitVisible(view, url)
        val pendingTargetUrl = pendingOriginalPostTargetUrlState.value
        val pendingRequestId = pendingOriginalPostRequestIdState.value
        // A pending return to the original post is cleared once the visible page matches its
        // target, ignoring the hash and a trailing slash.
        if (pendingRequestId != null &&
            pendingTargetUrl != null &&
            ReaderReturnBridge.sameUrlIgnoringHashAndTrailingSlash(
                url,
                pendingTargetUrl
            )
        ) {
            ReaderReturnBridge.clearOriginalPostRequest(pendingRequestId)
            pendingOriginalPostRequestIdState.value = null
            pendingOriginalPostTargetUrlState.value = null
        }
        view?.evaluateJavascript(
            PageJsScripts.OTHER_COMMIT_BOOTSTRAP_JS,
            null
        )
        // The theme script runs under the same dark-mode or light-theme condition as the HTML
        // injection in shouldInterceptRequest.
        if (GlobalData.isDarkMode.value || GlobalData.lightModeTheme.value > 0) {
            view?.evaluateJavascript(
                PageJsScripts.getThemeSetJs(GlobalData.isDarkMode.value, GlobalData.darkModeTheme.value, GlobalData.lightModeTheme.value),
                null
            )
        }
        // The first visible commit ends the load: the timeout is cancelled, retries are reset and
        // the error screen is hidden.
        if (isLoadingState.value) {
            timeoutJobState.value?.cancel()
            retryCountState.intValue = 0
            isLoadingState.value = false
            showLoadErrorState.value = false
        }

        // 页面可见后，解析帖子标题、作者及版块并存入历史
        if (url != null && HistoryUtil.isThreadUrl(url) && view != null) {
            view.evaluateJavascript(
                PageJsScripts.EXTRACT_THREAD_INFO_JS
            ) { jsonString ->
                try {
                    // evaluateJavascript returns its result JSON-encoded. When the script returns
                    // a string, the value arrives quoted, so it is decoded once before being
                    // parsed as an object.
                    val cleanJson = if (jsonString?.startsWith("\"") == true) {
                        JSON.parse(jsonString) as String
                    } else {
                        jsonString
                    }
                    val infoJson = JSON.parseObject(cleanJson)
                    val title = infoJson.getString("title") ?: ""
                    val author = infoJson.getString("author") ?: ""
                    val section = infoJson.getString("section") ?: ""
                    // A blank title skips the history save. Otherwise the save runs on the IO
                    // dispatcher, off the WebView callback thread.
                    if (title.isNotBlank()) {
                        scope.launch(Dispatchers.IO) {
                            saveCommitHistory(url, title, author, section)
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures, including a null cleanJson, are only printed. They do not
                    // affect the page.
                    e.printStackTrace()
                }
            }
        }
    }

    // 页面加载完全结束时的回调
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // History is cleared once, on the first finished load, so the back list starts after that
        // page.
        if (!isHistoryClearedState.value) {
            view?.clearHistory()
            isHistoryClearedState.value = true
        }
        isLoadingState.value = false
        pageTitleState.value = view?.title ?: pageTitleState.value
        view?.let { webView ->
            val history = webView.copyBackForwardList()
            if (baseIndexState.intValue != -1 && history.currentIndex < baseIndexState.intValue) {
                baseIndexState.intValue = history.currentIndex
            }
            canGoBackState.value =
                baseIndexState.intValue != -1 && history.currentIndex > baseIndexState.intValue
        } ?: run {
            canGoBackState.value = false
        }
        val thisTid = MangaTitleCleaner.extractTidFromUrl(url ?: "")
        val targetTid = MangaTitleCleaner.extractTidFromUrl(this.url)
        // When both URLs carry a tid and the tids differ, the method returns here. That also skips
        // the cache refresh and the favorite-page save below.
        if (thisTid != null && targetTid != null && thisTid != targetTid) return
        scope.launch {
            probeReaderPage(
                view = view,
                readerWebProbeJs = readerWebProbeJs,
                finalUrl = finalUrl,
                currentUrl = currentUrlState,
                context = this@ReaderWebViewClient.context,
                readerWebView = readerWebView
            )
        }
        // 处理待刷新的缓存信息
        val pendingRefresh = ReaderReturnBridge.pendingCacheRefresh
        if (pendingRefresh != null && view != null) {
            // The shared pending refresh is cleared before launching, so a later finished page
            // does not process it again.
            ReaderReturnBridge.pendingCacheRefresh = null
            scope.launch(Dispatchers.IO) {
                refreshPendingReaderCache(
                    context = this@ReaderWebViewClient.context,
                    pendingRefresh = pendingRefresh,
                    view = view
                )
            }
        }
        // The page comes from the finished URL, but it is saved against this.url, the URL the
        // client was created with.
        val page = url.extractPage()
        scope.launch(Dispatchers.IO) {
            saveFavoritePage(this@ReaderWebViewClient.url, page)
        }
    }

    // 页面加载错误时的回调
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request != null && request.isForMainFrame) {
            val failedUrlStr = request.url?.toString() ?: ""
            val currentViewUrl = view?.url ?: ""
            // Only failures of the page currently shown, or with an empty URL, and only on forum
            // URLs change the state. Failures of other frames or hosts pass straight to the
            // parent.
            if (failedUrlStr.isEmpty() || failedUrlStr == currentViewUrl) {
                if (BBSGlobalWebViewClient.isYamiboUrl(failedUrlStr)) {
                    timeoutJobState.value?.cancel()
                    isLoadingState.value = false
                    // The error screen is shown only when no retry has been counted. Otherwise the
                    // flag is left as it is.
                    if (retryCountState.intValue == 0) {
                        showLoadErrorState.value = true
                    }
                }
            }
        }
        super.onReceivedError(view, request, error)
    }

    // 页面HTTP请求错误时的回调
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        if (request != null && request.isForMainFrame) {
            val failedUrlStr = request.url?.toString() ?: ""
            val currentViewUrl = view?.url ?: ""
            if (failedUrlStr.isEmpty() || failedUrlStr == currentViewUrl) {
                // HTTP error statuses follow the same rules as network errors in onReceivedError.
                if (BBSGlobalWebViewClient.isYamiboUrl(failedUrlStr)) {
                    timeoutJobState.value?.cancel()
                    isLoadingState.value = false
                    if (retryCountState.intValue == 0) {
                        showLoadErrorState.value = true
                    }
                }
            }
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
