/*
 * Bridge called from page JavaScript off the main thread, so each call posts to the main looper
 * before invoking an optional callback, and a null callback does nothing.
 */
package org.calteno.yamibo.novel.ui.page

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class NativeMangaJSInterface {
    // 回调：用于打开原生漫画页面
    var onTriggerManga: ((urlsJoined: String, clickedIndex: Int, title: String) -> Unit)? =
        null

    // 防抖：记录上次触发时间
    private var lastNavTime = 0L

    @JavascriptInterface
    fun openNativeManga(urlsJoined: String, clickedIndex: Int, title: String) {
        val currentTime = System.currentTimeMillis()
        // Only accepted calls update lastNavTime, so a call 500 ms after an accepted one is
        // dropped.
        if (currentTime - lastNavTime < 1000) return // 1秒内禁止重复触发
        lastNavTime = currentTime

        Handler(Looper.getMainLooper()).post {
            onTriggerManga?.invoke(urlsJoined, clickedIndex, title)
        }
    }

    var onGoBack: (() -> Unit)? = null

    @JavascriptInterface
    fun goBack() {
        Handler(Looper.getMainLooper()).post {
            onGoBack?.invoke()
        }
    }
}
