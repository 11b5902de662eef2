/*
 * Turns the language switch into a mode and passes it to setLanguageMode, together with the
 * WebView, the context and the current language state.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.State
import org.calteno.yamibo.novel.util.LanguageModeUtil

class LanguageModeToggle(
    private val mineWebView: WebView,
    private val context: Context,
    private val languageMode: State<String>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // A true value selects LanguageModeUtil.TRADITIONAL and a false value selects
        // LanguageModeUtil.SIMPLIFIED.
        setLanguageMode(
            view = mineWebView,
            context = context,
            languageMode = languageMode,
            mode = if (enabled) LanguageModeUtil.TRADITIONAL else LanguageModeUtil.SIMPLIFIED
        )
    }
}
