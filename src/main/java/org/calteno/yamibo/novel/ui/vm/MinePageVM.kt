package org.calteno.yamibo.novel.ui.vm

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the Mine page's WebView while the page is away (another tab, a reader on top), so it comes
 * back on the same page; released a while after the page left, or at once when asked.
 */
class MinePageVM : ViewModel() {
    private var webView: WebView? = null
    private var releaseJob: Job? = null

    /** The kept WebView, or a new one from [create]; a pending release is called off. */
    fun obtainWebView(context: Context, create: (Context) -> WebView): WebView {
        releaseJob?.cancel()
        return webView ?: create(context).also { webView = it }
    }

    fun scheduleRelease(delayMillis: Long = RELEASE_DELAY_MS) {
        releaseJob?.cancel()
        if (delayMillis <= 0) return release()
        releaseJob = viewModelScope.launch {
            delay(delayMillis)
            release()
        }
    }

    private fun release() {
        webView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            view.destroy()
        }
        webView = null
    }

    override fun onCleared() = release()

    companion object {
        const val RELEASE_DELAY_MS = 5 * 60_000L
    }
}
