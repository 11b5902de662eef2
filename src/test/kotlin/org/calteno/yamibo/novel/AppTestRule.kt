package org.calteno.yamibo.novel

import android.webkit.CookieManager
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.stub.ForumStandIn
import org.junit.rules.ExternalResource

/**
 * Points the app at the forum stand-in (with its seed data restored), clears what an earlier test
 * left in the app's stores and, when [loggedIn], logs the tester in as a WebView login would.
 * Order it before the activity rule: `@get:Rule(order = 0)`.
 */
class StandInRule(private val loggedIn: Boolean = true, private val prepare: StandInRule.() -> Unit = {}) : ExternalResource() {
    val server: ForumStandIn get() = ForumStandIn.shared()

    override fun before() {
        server.reset()
        RequestConfig.BASE_URL = server.baseUrl
        RequestConfig.APP_UPDATE_URL = server.releasesUrl
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        GlobalData.dataStore = context.dataStore
        runBlocking { context.dataStore.edit { it.clear() } }
        GlobalData.isAppInitialized = false
        GlobalData.currentCookie = ""
        GlobalData.currentUid = ""
        GlobalData.lastClipboardUrl = null
        // The view models' shared factory keeps the first test's Application: this test's app makes them
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        if (loggedIn) {
            ForumStandIn.loginCookie().split(';').forEach { CookieManager.getInstance().setCookie(server.baseUrl, it.trim()) }
        }
        prepare()
    }
}

fun appRule(): AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()

/** Waits (up to [timeoutMillis]) until a node shows [text]. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = true, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * The stored favorites, read on the main thread with a time limit (empty when it runs out): a favorites
 * save started on the main thread holds their lock until that thread runs it on.
 */
fun storedFavorites(): List<Favorite> = runBlocking { withTimeoutOrNull(1_000) { FavoriteUtil.favoriteFlow.first() } }.orEmpty()

fun SemanticsNodeInteractionsProvider.hasText(text: String, substring: Boolean = true): Boolean =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** The app's NavController (AppContent's, which observes the activity's lifecycle). */
fun AndroidComposeTestRule<*, MainActivity>.navController(): NavController? {
    val registry = activity.lifecycle as LifecycleRegistry
    val map = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry)
    return (map as Iterable<*>).map { (it as Map.Entry<*, *>).key!! }.firstNotNullOfOrNull { observer ->
        observer.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(observer) as? NavController }
    }
}
