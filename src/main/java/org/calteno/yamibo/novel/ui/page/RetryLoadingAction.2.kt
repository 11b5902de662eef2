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
     * Runs on the first timeout: counts one retry, arms a second timeout, then reloads.
     */
    override fun invoke() {
        Log.w("OtherWebPage", "WebView loading timed out. Retrying...")
        // Stops the stalled load before the retry begins.
        webView.stopLoading()
        retryCount.intValue++
        // A second timeout ends the retries and shows the error state.
        runTimeout(scope, timeoutJob, isLoading, webView) {
            Log.e("OtherWebPage", "Retry timed out. Giving up.")
            isLoading.value = false
            showLoadError.value = true
            webView.stopLoading()
        }
        // Reload comes after the new timeout is armed, so the retry is already covered.
        webView.reload()
    }
}
