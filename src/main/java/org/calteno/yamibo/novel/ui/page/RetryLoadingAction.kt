package org.calteno.yamibo.novel.ui.page

import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The first load timeout of a WebView page (MangaWebPage, OtherWebPage; [logTag] names it):
 * counts one retry, arms a second timeout, then reloads.
 */
internal class RetryLoadingAction(
    private val webView: WebView,
    private val retryCount: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val showLoadError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val timeoutJob: MutableState<Job?>,
    private val logTag: String = "MangaWebPage"
) : () -> Unit {
    /**
     * Does not check retryCount; it only counts attempts.
     */
    override fun invoke() {
        Log.w(logTag, "WebView loading timed out. Retrying...")
        // Stops the stalled load before the retry begins.
        webView.stopLoading()
        // The new timer is armed before reload() so it covers the retried load.
        retryCount.intValue++
        runTimeout(scope, timeoutJob, isLoading, webView) {
            // When the retry also times out, loading stops and the error is shown.
            Log.e(logTag, "Retry timed out. Giving up.")
            isLoading.value = false
            showLoadError.value = true
            webView.stopLoading()
        }
        webView.reload()
    }
}
