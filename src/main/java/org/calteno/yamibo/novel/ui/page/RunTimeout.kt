package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How long a WebView page may load before its timeout runs. */
const val WEB_LOAD_TIMEOUT_MS = 10_000L

/**
 * Arms the timeout of a WebView load in [webView]: cancels the one armed before and, after
 * [WEB_LOAD_TIMEOUT_MS], runs [onTimeout] if the page is still loading. The job stays in
 * [timeoutJob], so the page's client cancels it once the page shows.
 */
fun runTimeout(
    scope: CoroutineScope,
    timeoutJob: MutableState<Job?>,
    isLoading: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") webView: WebView,
    onTimeout: () -> Unit
) {
    timeoutJob.value?.cancel()
    timeoutJob.value = scope.launch {
        delay(WEB_LOAD_TIMEOUT_MS)
        if (isLoading.value) onTimeout()
    }
}
