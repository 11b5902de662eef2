/*
 * Applies the dark mode switch. It first updates the shared flag and the saved setting, then
 * builds a theme script from the current dark and light themes and runs it in the given WebView.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.SettingsUtil

class DarkModeToggle(private val mineWebView: WebView) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        GlobalData.isDarkMode.value = enabled
        SettingsUtil.saveDarkMode(enabled)
        val js = PageJsScripts.getThemeSetJs(enabled, GlobalData.darkModeTheme.value, GlobalData.lightModeTheme.value)
        mineWebView.evaluateJavascript(js, null)
    }
}
