/*
 * Connects a manga-page WebView to Compose state holders supplied by the caller, and keeps
 * loading, error, progress and back-navigation state in step with the page callbacks. When dark
 * mode or a light theme is active, main-frame forum GET requests are answered with proxied HTML
 * that has theme CSS and a fit scale injected. Forum image requests go first to CoilWebViewProxy,
 * then to YamiboRetrofit, and end in an empty 404. A page start sets isLoading, a visible commit
 * or a finish clears it, and main-frame forum errors cancel timeoutJob. baseIndex marks the first
 * history entry, so canGoBack is true only after navigating past it.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.module.CoilWebViewProxy
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.StaticAssetProxy
import org.calteno.yamibo.novel.util.WebViewImagePolicy
import org.calteno.yamibo.novel.util.WebViewPool
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/**
 * The url property is the address this screen was opened with. Several overrides have a parameter
 * or local also named url, so this.url is used wherever the property is meant.
 */
class MangaWebViewClient(
    private val timeoutJob: MutableState<Job?>,
    private val retryCount: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val showLoadError: MutableState<Boolean>,
    private val context: Context,
    private val url: String,
    private val currentUrl: MutableState<String?>,
    private val baseIndex: MutableIntState,
    private val canGoBack: MutableState<Boolean>,
    private val mangaWebView: WebView,
    private val isHistoryCleared: MutableState<Boolean>,
    private val scope: CoroutineScope
) : YamiboWebViewClient() {

    /**
     * Sending the resend message makes the WebView repost form data without asking the user;
     * dontResend is never used.
     */
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        resend?.sendToTarget()
    }

    /**
     * Returning true reports the renderer crash as handled, so the WebView does not take the app
     * down with it. The dead view is discarded from the pool and the loading state is reset so the
     * error UI appears.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.let { WebViewPool.discard(it) }
        timeoutJob.value?.cancel()
        retryCount.intValue = 0
        isLoading.value = false
        showLoadError.value = true
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // A missing request or header becomes an empty string, so the contains checks below simply
        // fail instead of throwing.
        val acceptHeader = request?.requestHeaders?.get("Accept") ?: ""
        val url = request?.url?.toString() ?: ""

        // darkmode resp
        if (request != null
            && request.isForMainFrame
            && request.method == "GET"
            && (GlobalData.isDarkMode.value || GlobalData.lightModeTheme.value > 0)
            && BBSGlobalWebViewClient.isYamiboUrl(url)
        ) {
            // A null result falls through to the static-asset and image checks and finally to
            // super.
            val fakeHtml = YamiboRetrofit.proxyHtmlForDarkMode(request)
            if (fakeHtml != null) {
                // Fit-to-screen scale from the view width, or the display width if not laid out yet.
                val displayMetrics = (context as ComponentActivity).resources.displayMetrics
                // The width is 0 before layout. In that case the display width is used, for
                // example widthPixels 1080, so the fit scale is never computed from zero.
                val vpWidth = view?.width ?: 0
                val fitPx = if (vpWidth > 0) vpWidth else displayMetrics.widthPixels
                val fitScale = PageJsScripts.calculateDesktopFitScale(fitPx, displayMetrics.density)
                val cssInjectedHtml =
                    PageJsScripts.injectThemeCssIntoHtml(
                        fakeHtml,
                        GlobalData.isDarkMode.value,
                        GlobalData.darkModeTheme.value,
                        GlobalData.lightModeTheme.value,
                        fitScale
                    )
                // The HTML is encoded as UTF-8 bytes to match the declared encoding.
                return WebResourceResponse(
                    "text/html",
                    "utf-8",
                    ByteArrayInputStream(cssInjectedHtml.toByteArray(Charsets.UTF_8))
                )
            }
        }

        // Static assets
        StaticAssetProxy.tryProxySafeStaticAsset(request)?.let { return it }

        // Image-like request
        val isInterceptable =
            (acceptHeader.contains("image/", ignoreCase = true) ||
                    url.contains(
                        Regex("\\.(jpg|jpeg|png|webp|gif)", RegexOption.IGNORE_CASE)
                    )) || url.contains("attachment")

        // Only subresource GETs to forum URLs that look like images qualify, judged by the Accept
        // header, the file extension or "attachment", and the policy must allow them. Paths for
        // site chrome such as smiley, avatar, common or template are left to super, even when they
        // contain "attachment".
        if (request != null && !request.isForMainFrame && request.method == "GET" && BBSGlobalWebViewClient.isYamiboUrl(url) && isInterceptable
            && WebViewImagePolicy.shouldProxyForumAttachment(url)
            && !url.contains("smiley") && !url.contains("avatar") && !url.contains("common") && !url.contains(
                "static/image"
            ) && !url.contains("template") && !url.contains("block")
        ) {
            // Reuse caller's headers as-is.
            val headers = mutableMapOf<String, String>()
            // Null request headers leave the map empty.
            request.requestHeaders?.let { headers.putAll(it) }

            // Each step runs only when the one before it returned null, so a request claimed here
            // never reaches super.
            return CoilWebViewProxy.interceptImage(
                context, url, headers
            )
                // Fallback: Coil → Retrofit proxy → empty 404
                ?: YamiboRetrofit.proxyWebViewResource(request)
                ?: WebResourceResponse(
                    "image/jpeg", "utf-8", 404, "Blocked by Interceptor", null, ByteArrayInputStream(
                        ByteArray(0)
                    )
                )
        }

        // Main-frame pages without a themed proxy, non-forum URLs and excluded images all load
        // normally.
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // This tests the screen's own url, not the page url. A warm-up or blank client therefore
        // never touches progress, loading or back state, and never runs the hide command.
        if (this.url == "about:blank" || this.url.contains("warmup=true")) return
        GlobalData.webProgress.value = 0
        isLoading.value = true
        currentUrl.value = url
        view?.let { safeWebView ->
            val list = safeWebView.copyBackForwardList()
            // Going back to an entry before the base lowers the base, so canGoBack stays false
            // there.
            if (baseIndex.intValue != -1 && list.currentIndex < baseIndex.intValue) {
                baseIndex.intValue = list.currentIndex
            }
            canGoBack.value =
                (baseIndex.intValue != -1 && list.currentIndex > baseIndex.intValue) || false
        }
        // The hide command runs at every page start, after the state above has been updated.
        view?.loadUrl(PageJsScripts.MANGA_WEB_HIDE_COMMAND)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        view?.let {
            val list = it.copyBackForwardList()
            // The first history update fixes the base. For example, with base 2: current 4 gives
            // canGoBack true, current 2 gives false, and current 1 moves the base to 1.
            if (baseIndex.intValue == -1) {
                baseIndex.intValue = list.currentIndex
            } else if (list.currentIndex < baseIndex.intValue) {
                baseIndex.intValue = list.currentIndex
            }
            canGoBack.value =
                baseIndex.intValue != -1 && list.currentIndex > baseIndex.intValue
        }

        // Progress is forced to 100 only when the page has already been marked as loaded.
        if (!isLoading.value) {
            GlobalData.webProgress.value = 100
        }
    }

    // Skip blank and warm-up documents
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // Unlike onPageStarted, this check uses the callback url, so warm-up documents are skipped
        // per page.
        if (url == "about:blank" || url?.contains("warmup=true") == true) return
        super.onPageCommitVisible(view, url)
        view?.evaluateJavascript(PageJsScripts.MANGA_BOOTSTRAP_JS, null)
        if (GlobalData.isDarkMode.value || GlobalData.lightModeTheme.value > 0) {
            view?.evaluateJavascript(
                PageJsScripts.getThemeSetJs(
                    GlobalData.isDarkMode.value,
                    GlobalData.darkModeTheme.value,
                    GlobalData.lightModeTheme.value
                ), null
            )
        }

        // A visible commit already ends the load. The timeout is cancelled and the retry count
        // reset before onPageFinished arrives.
        if (isLoading.value) {
            timeoutJob.value?.cancel()
            retryCount.intValue = 0
            isLoading.value = false
            showLoadError.value = false
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url == "about:blank") return
        // History is cleared once, on the first finished page, so back navigation cannot return to
        // pages loaded earlier in a pooled view. The shared flag keeps later pages from clearing
        // it again.
        if (!isHistoryCleared.value) {
            view?.clearHistory()
            isHistoryCleared.value = true
        }
        isLoading.value = false
        currentUrl.value = url

        if (url != null && HistoryUtil.isThreadUrl(url) && view != null) {
            view.evaluateJavascript(
                PageJsScripts.EXTRACT_THREAD_INFO_JS
            ) { result ->
                try {
                    var jsonString = result
                    // evaluateJavascript delivers the script result JSON-encoded, so a returned
                    // string arrives quoted and is unwrapped once before it is parsed as an
                    // object.
                    if (jsonString != null && jsonString.startsWith("\"")) {
                        jsonString = JSON.parse(jsonString) as String
                    }
                    val json = JSON.parseObject(jsonString)
                    val title = json.getString("title") ?: ""
                    val author = json.getString("author") ?: ""
                    val section = json.getString("section") ?: ""

                    // A blank title means the extraction found nothing useful, so no history entry
                    // is written. Any parse failure is caught and printed.
                    if (title.isNotBlank()) {
                        // Save history on IO, not Main
                        scope.launch(Dispatchers.IO) {
                            HistoryUtil.addOrUpdateHistory(
                                url,
                                title,
                                author,
                                section
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The same base and canGoBack rule is applied again, since finishing may settle on a
        // different history entry than the one seen at start.
        view?.let { safeWebView ->
            val list = safeWebView.copyBackForwardList()
            if (baseIndex.intValue != -1 && list.currentIndex < baseIndex.intValue) {
                baseIndex.intValue = list.currentIndex
            }
            canGoBack.value =
                baseIndex.intValue != -1 && list.currentIndex > baseIndex.intValue
        }
        // If the manga WebView still has no URL, the screen's own url is loaded. A relative value
        // such as "forum.php?mod=viewthread" is prefixed with BASE_URL and a slash, then passed
        // through forceMobileTemplate.
        if (mangaWebView.url == null) {
            val fullUrl = if (this.url.startsWith("http")) this.url else RequestConfig.BASE_URL + "/" + this.url
            val templateUrl = ReaderReturnBridge.forceMobileTemplate(fullUrl)
            mangaWebView.loadUrl(templateUrl)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url?.toString()
        // A non-null answer from the shared handler decides the navigation. Null defers to the
        // base client, and both overloads follow this same path.
        handleCommonUrlOverride(view, url)?.let { return it }
        return super.shouldOverrideUrlLoading(view, request)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        handleCommonUrlOverride(view, url)?.let { return it }
        // A null url is passed to the base client as an empty string.
        return super.shouldOverrideUrlLoading(view, url ?: "")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request != null && request.isForMainFrame) {
            val reqUrl = request.url?.toString() ?: ""
            val viewUrl = view?.url ?: ""
            
            // A request counts as the current document only when its URL is empty or equals the
            // view's URL. Errors for main-frame loads the view has already left are ignored.
            val isMainFrame = reqUrl.isEmpty() || reqUrl == viewUrl
            if (isMainFrame && BBSGlobalWebViewClient.isYamiboUrl(reqUrl)) {
                timeoutJob.value?.cancel()
                isLoading.value = false
                
                // The error flag is raised only on the first attempt; while retryCount is above
                // zero, showLoadError is left unchanged.
                if (retryCount.intValue == 0) {
                    showLoadError.value = true
                }
            }
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * HTTP status errors follow the same main-frame, forum-URL and first-attempt rules as network
     * errors.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (request != null && request.isForMainFrame) {
            val reqUrl = request.url?.toString() ?: ""
            val viewUrl = view?.url ?: ""
            val isMainFrame = reqUrl.isEmpty() || reqUrl == viewUrl
            if (isMainFrame && BBSGlobalWebViewClient.isYamiboUrl(reqUrl)) {
                timeoutJob.value?.cancel()
                isLoading.value = false
                if (retryCount.intValue == 0) {
                    showLoadError.value = true
                }
            }
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
