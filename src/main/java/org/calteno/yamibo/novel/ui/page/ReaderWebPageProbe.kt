/*
 * After a one-second pause, runs the probe script in the page and hands its parsed result to the
 * memory-cache prewarm step.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 页面加载后探测一次 JS 状态，随后触发后台预热。 */
internal suspend fun probeReaderPage(
    view: WebView?,
    readerWebProbeJs: String,
    finalUrl: String,
    currentUrl: MutableState<String?>,
    context: Context,
    readerWebView: WebView
) {
    delay(1000)
    // evaluateJavascript returns Unit, so the elvis branch runs only when view is null; it
    // prewarms at once with a null probe instead of waiting for a callback.
    view?.evaluateJavascript(readerWebProbeJs) { res ->
        val probe = parseReaderWebProbe(finalUrl, currentUrl, res)
        prewarmReaderMemoryCacheIfNeeded(
            context = context,
            readerWebView = readerWebView,
            finalUrl = finalUrl,
            currentUrl = currentUrl,
            probe = probe
        )
    } ?: prewarmReaderMemoryCacheIfNeeded(
        context = context,
        readerWebView = readerWebView,
        finalUrl = finalUrl,
        currentUrl = currentUrl,
        probe = null
    )
}
