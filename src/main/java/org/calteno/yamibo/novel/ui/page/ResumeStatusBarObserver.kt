/*
 * Lifecycle observer that acts only on resume: it clears the waiting-for-native-return flag,
 * resumes the manga WebView through resumeMangaWebViewAfterChildPage, and requests light
 * status-bar icons.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ResumeStatusBarObserver(
    private val activity: Activity?,
    private val view: View,
    private val isWaitingForNativeReturn: MutableState<Boolean>,
    private val mangaWebView: WebView
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            if (isWaitingForNativeReturn.value) {
                isWaitingForNativeReturn.value = false
            }
            // This runs on every resume, whether or not the flag was set.
            resumeMangaWebViewAfterChildPage(mangaWebView)
            // False means light icons for a dark bar; this step is skipped when the activity or
            // its window is null.
            activity?.window?.let { window ->
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            }
        }
    }
}
