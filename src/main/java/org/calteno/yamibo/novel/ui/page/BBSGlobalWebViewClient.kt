package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.util.PageJsScripts

/**
 * Client of the BBS tab's WebView: forum links stay in it, other sites go to the browser; its
 * requests go through the forum interception (theme, static files, images), and a page that shows
 * gets the current theme.
 */
open class BBSGlobalWebViewClient(private val context: Context) : YamiboWebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        handleCommonUrlOverride(view, request?.url?.toString()) ?: super.shouldOverrideUrlLoading(view, request)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        handleCommonUrlOverride(view, url) ?: super.shouldOverrideUrlLoading(view, url ?: "")

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        interceptForumRequest(context, view, request) ?: super.shouldInterceptRequest(view, request)

    // 表单重发不再询问
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        resend?.sendToTarget()
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        if (GlobalData.isDarkMode.value || GlobalData.lightModeTheme.value > 0) {
            view?.evaluateJavascript(
                PageJsScripts.getThemeSetJs(GlobalData.isDarkMode.value, GlobalData.darkModeTheme.value, GlobalData.lightModeTheme.value),
                null
            )
        }
    }

    companion object {
        /** Whether [url] is on the forum. */
        fun isYamiboUrl(url: String?): Boolean {
            if (url.isNullOrBlank()) return false
            val host = url.substringAfter("://").substringBefore('/').substringBefore('?')
            return host == RequestConfig.HOST || host.endsWith("yamibo.com")
        }
    }
}
