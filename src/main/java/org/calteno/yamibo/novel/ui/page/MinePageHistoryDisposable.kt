/*
 * Cleans up the mine page when its Compose effect leaves the composition. It cancels any pending
 * timeout job and clears both target URL states, so later load or history callbacks find no target
 * to match. When the page came from history, the current navigation route decides how release is
 * scheduled: with default arguments, or with zero after the WebView is stopped and its history
 * cleared.
 */
package org.calteno.yamibo.novel.ui.page

import android.util.Log
import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import kotlinx.coroutines.Job

import org.calteno.yamibo.novel.ui.vm.MinePageVM

internal class MinePageHistoryDisposable(
    private val fromHistory: Boolean,
    private val navController: NavController,
    private val mineWebView: WebView,
    private val minePageVM: MinePageVM,
    private val timeoutJob: MutableState<Job?>,
    private val activeLoadTargetUrl: MutableState<String?>,
    private val activeHistoryTargetUrl: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        timeoutJob.value?.cancel()
        activeLoadTargetUrl.value = null
        activeHistoryTargetUrl.value = null
        if (fromHistory) {
            val currentRoute = navController.currentDestination?.route ?: ""
            // Routes starting with NativeMangaPage or ReaderPage leave the WebView untouched. A
            // null destination gives an empty route, which takes the cleanup branch.
            val isOverlay = currentRoute.startsWith("NativeMangaPage") ||
                    currentRoute.startsWith("ReaderPage")
            if (isOverlay) {
                minePageVM.scheduleRelease()
            } else {
                try {
                    mineWebView.stopLoading()
                    mineWebView.clearHistory()
                } catch (e: Exception) {
                    Log.w("MinePage", "Cleanup history WebView failed", e)
                }
                minePageVM.scheduleRelease(0)
            }
        } else {
            minePageVM.scheduleRelease()
        }
    }
}
