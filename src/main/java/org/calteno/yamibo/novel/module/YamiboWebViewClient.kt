package org.calteno.yamibo.novel.module

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Base client of the app's forum WebViews.
 */
open class YamiboWebViewClient : WebViewClient() {
    companion object {
        /** Hands file downloads started in [webView] to the system. */
        fun setupDownloadListener(webView: WebView) {
            webView.setDownloadListener { url, _, _, _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                runCatching { webView.context.startActivity(intent) }
            }
        }
    }
}
