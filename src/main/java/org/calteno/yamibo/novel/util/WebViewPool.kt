package org.calteno.yamibo.novel.util

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViews for the forum pages that come and go (a page takes one, hands it back when it
 * closes), so a page need not build a new WebView each time. Main thread only.
 */
object WebViewPool {
    private const val MAX_IDLE = 2
    private val idle = ArrayDeque<WebView>()

    /** An idle WebView, or a new one; it works in [context] (the page's activity) until handed back. */
    fun obtain(context: Context): WebView {
        val view = idle.removeFirstOrNull() ?: WebView(MutableContextWrapper(context.applicationContext))
        (view.context as? MutableContextWrapper)?.baseContext = context
        return view
    }

    /**
     * Takes back a page's WebView: detached, emptied (about:blank, no history, no clients) and
     * kept for the next page, or destroyed when the pool is full.
     */
    fun recycle(view: WebView) {
        (view.parent as? ViewGroup)?.removeView(view)
        view.stopLoading()
        view.webViewClient = WebViewClient()
        view.webChromeClient = null
        view.setDownloadListener(null)
        view.loadUrl("about:blank")
        view.clearHistory()
        (view.context as? MutableContextWrapper)?.let { it.baseContext = it.applicationContext }
        if (idle.size < MAX_IDLE && view !in idle) idle.addLast(view) else view.destroy()
    }

    /** Drops a WebView for good (its renderer is gone): out of the pool, detached and destroyed. */
    fun discard(view: WebView) {
        idle.remove(view)
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }
}
