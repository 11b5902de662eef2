/*
 * Runs when a load timeout fires. It retries the WebView load once and arms a second timeout that
 * gives up. Both stages first compare activeLoadTargetUrl with the target captured for this load.
 * A timeout left over from a load that has since been cleared or replaced therefore does nothing.
 */
package org.calteno.yamibo.novel.ui.page

import android.util.Log
import android.webkit.WebView

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class MinePageRetryLoadAction(
    private val targetForThisLoad: String?,
    private val webView: WebView,
    private val url: String,
    private val activeLoadTargetUrl: MutableState<String?>,
    private val retryCount: MutableIntState,
    private val hasError: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val isPullRefreshing: MutableState<Boolean>,
    private val activeHistoryTargetUrl: MutableState<String?>,
    private val showLoadError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val timeoutJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        if (activeLoadTargetUrl.value != targetForThisLoad) return
        Log.w("MinePage", "WebView loading timed out. Retrying...")
        webView.stopLoading()
        val currentCount = retryCount.intValue
        retryCount.intValue = currentCount + 1
        // The second timeout is armed before loadUrl so that it covers the retried load. When it
        // fires, it clears the loading flags and both targets, sets the error flags and stops the
        // WebView.
        runTimeout(scope, timeoutJob, isLoading, webView) {
            if (activeLoadTargetUrl.value != targetForThisLoad) return@runTimeout
            Log.e("MinePage", "Retry timed out. Giving up.")
            hasError.value = true
            isLoading.value = false
            isPullRefreshing.value = false
            activeLoadTargetUrl.value = null
            activeHistoryTargetUrl.value = null
            showLoadError.value = true
            webView.stopLoading()
        }
        webView.loadUrl(url)
    }
}
