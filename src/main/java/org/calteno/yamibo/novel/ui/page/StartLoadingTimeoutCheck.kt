/*
 * Waits out the load timeout, then, if the page is still loading, stops the WebView and retries
 * the target once.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

// 超时后仍在加载则停止加载、计数并重试
private suspend fun startLoadingTimeoutCheck(
    webView: WebView,
    isLoading: MutableState<Boolean>,
    retryCount: MutableIntState,
    scope: CoroutineScope,
    targetUrl: String,
    timeoutJob: MutableState<Job?>,
    showLoadError: MutableState<Boolean>
) {
    delay(WEB_LOAD_TIMEOUT_MS)
    // A load that finished within the timeout leaves the WebView and counter untouched.
    if (isLoading.value) {
        webView.stopLoading()

        // The counter goes up by one for each timeout, so 2 becomes 3, before the retry starts.
        val retries = retryCount.intValue
        retryCount.intValue = retries + 1

        retryTargetOnce(
            scope,
            webView,
            targetUrl,
            timeoutJob,
            isLoading,
            showLoadError
        )
    }
}
