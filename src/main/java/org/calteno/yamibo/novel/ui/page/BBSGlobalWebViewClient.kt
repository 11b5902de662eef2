package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.module.YamiboWebViewClient

/**
 * Client of the BBS tab's WebView.
 */
class BBSGlobalWebViewClient(private val context: Context) : YamiboWebViewClient() {
    companion object {
        /** Whether [url] is on the forum. */
        fun isYamiboUrl(url: String?): Boolean {
            if (url.isNullOrBlank()) return false
            val host = url.substringAfter("://").substringBefore('/').substringBefore('?')
            return host == RequestConfig.HOST || host.endsWith("yamibo.com")
        }
    }
}
