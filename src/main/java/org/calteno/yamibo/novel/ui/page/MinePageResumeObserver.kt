/*
 * On each ON_RESUME event, clears auto-open manga mode if it is set and passes the mine WebView to
 * resumeMineWebViewAfterChildPage. Other lifecycle events are ignored.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class MinePageResumeObserver(
    private val autoOpenMangaMode: MutableState<Boolean>,
    private val mineWebView: WebView
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            if (autoOpenMangaMode.value) {
                autoOpenMangaMode.value = false
            }
            resumeMineWebViewAfterChildPage(mineWebView)
        }
    }
}
