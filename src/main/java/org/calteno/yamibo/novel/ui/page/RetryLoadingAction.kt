package org.calteno.yamibo.novel.ui.page

import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class RetryLoadingAction(
    private val webView: WebView,
    private val retryCount: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val showLoadError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val timeoutJob: MutableState<Job?>
) : () -> Unit {
    /**
     * Does not check retryCount; it only counts attempts.
     */
    override fun invoke() {
        Log.w("MangaWebPage", "WebView loading timed out. Retrying...")
        webView.stopLoading()
        // The new timer is armed before reload() so it covers the retried load.
        retryCount.intValue++
        runTimeout(scope, timeoutJob, isLoading, webView) {
            // When the retry also times out, loading stops and the error is shown.
            Log.e("MangaWebPage", "Retry timed out. Giving up.")
            isLoading.value = false
            showLoadError.value = true
            webView.stopLoading()
        }
        webView.reload()
    }
}
