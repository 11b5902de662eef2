package org.calteno.yamibo.novel.global

import android.webkit.WebChromeClient
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Process-wide state: the DataStore, the login cookie, the current user and the settings that
 * the pages read live.
 */
object GlobalData {
    /** The "cookies" DataStore, set by MainActivity; readers do nothing while it is null. */
    var dataStore: DataStore<Preferences>? = null

    /** Key of the forum login cookie in [dataStore]. */
    val COOKIE_KEY = stringPreferencesKey("cookie")

    /** The stored forum cookie; empty when none is stored. */
    val cookieFlow: Flow<String> = flow {
        emitAll(dataStore?.data?.map { it[COOKIE_KEY] ?: "" } ?: flowOf(""))
    }.distinctUntilChanged()

    var currentCookie: String = ""
    var currentUid: String = ""

    /** Snapshot state, so App recomposes when the start-up load ends. */
    var isAppInitialized by mutableStateOf(false)

    var webChromeClient: WebChromeClient = WebChromeClient()
    var lastClipboardUrl: String? = null

    val homePageRoute = MutableStateFlow("MangaHomePage")

    val isDarkMode = MutableStateFlow(false)
    val darkModeTheme = MutableStateFlow(0)
    val lightModeTheme = MutableStateFlow(0)
    val languageMode = MutableStateFlow("zh-hans")
    val isAutoSignInEnabled = MutableStateFlow(false)
    val isAutoVersionUpdateEnabled = MutableStateFlow(false)
    val isAutoClearCacheEnabled = MutableStateFlow(false)
    val isFavoriteCollapsed = MutableStateFlow(false)
    val isClickToTopEnabled = MutableStateFlow(true)
    val isCustomDnsEnabled = MutableStateFlow(false)
    val customDnsUrl = MutableStateFlow("")
    val isDnsOptimizationEnabled = MutableStateFlow(false)
    val dnsOptimizationMode = MutableStateFlow("")

    /** Load progress (0..100) of the WebView page on screen. */
    val webProgress = MutableStateFlow(0)

    // Hand-off to the native manga reader.
    var tempMangaUrls: List<String> = emptyList()
    var tempMangaIndex: Int = 0
    var tempHtml: String = ""
    var tempTitle: String = ""
}
