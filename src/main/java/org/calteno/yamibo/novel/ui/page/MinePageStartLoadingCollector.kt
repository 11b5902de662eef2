/*
 * Each time the flow emits "MinePage", loads the mine URL into the mine WebView. startLoading must
 * be assigned before the first such emission, or the lateinit access throws.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView

import kotlinx.coroutines.flow.FlowCollector

internal class MinePageStartLoadingCollector(
    private val mineWebView: WebView,
    private val mineUrl: String
) : FlowCollector<String> {
    lateinit var startLoading: (WebView, String) -> Unit
    override suspend fun emit(value: String) {
        if (value == "MinePage") {
            startLoading.invoke(mineWebView, mineUrl)
        }
    }
}
