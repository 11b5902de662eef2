package org.calteno.yamibo.novel

import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.page.ReaderWebViewClient
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.ui.vm.ViewModelFactory
import org.calteno.yamibo.novel.util.OnboardingUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ReaderWebPage: a novel thread in a WebView, through the app against the forum stand-in (logged in as the tester). */
@RunWith(RobolectricTestRunner::class)
class ReaderWebTest {
    @get:Rule(order = 0)
    val standIn = StandInRule { runBlocking { OnboardingUtil.markShown(OnboardingUtil.Page.FAVORITE) } }

    @get:Rule(order = 1)
    val rule = appRule()

    private val base get() = standIn.server.baseUrl
    private val thread get() = FavoriteUtil.normalizeUrl("$base/forum.php?mod=viewthread&tid=20001")
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** Opens [url] on ReaderWebPage, as the reader's "原帖" does. */
    private fun openReaderWeb(url: String): WebView {
        rule.waitForText("第26号")
        rule.waitUntil(10_000) { rule.navController() != null }
        rule.runOnUiThread { rule.navController()!!.navigate("ReaderWebPage/" + ReaderReturnBridge.encodeRouteArg(url)) }
        return rule.webViewOnScreen()
    }

    /** Waits until [condition] holds, idling the app between checks (the app's callbacks come through the main looper). */
    private fun waitIdleUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /** The state of the reader on screen, if it is. */
    private fun readerState(): ReaderState? {
        var vm: ReaderVM? = null
        rule.runOnUiThread {
            val entry = rule.navController()?.currentBackStackEntry?.takeIf { it.destination.route == "ReaderPage/{url}" } ?: return@runOnUiThread
            vm = ViewModelProvider(entry, ViewModelFactory(rule.activity.applicationContext))[ReaderVM::class.java]
        }
        return vm?.uiState?.value
    }

    private fun waitForReaderAt(forumPage: Int) =
        waitIdleUntil { readerState()?.let { it.currentView == forumPage && it.htmlList.isNotEmpty() && !it.isLoading } == true }

    private fun openFavoriteInReader() {
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.waitForText("【原创】星之海")
        rule.onNodeWithText("【原创】星之海").performClick()
    }

    private fun tapMiddle() = rule.onRoot().performTouchInput { click(Offset(width * 0.5f, height * 0.5f)) }

    private fun favorite() = storedFavorites().find { it.url == thread }

    @Test
    fun opensAtTheFavoritesPageAndRecordsThePageAndTheThread() {
        runBlocking { FavoriteUtil.mergeFavoritesSuspend(listOf(Favorite("【原创】星之海", thread, lastView = 3, type = 1, sourceFid = "49")), emptySet()) }
        val webView = openReaderWeb(thread)
        val shadow = shadowOf(webView)
        assertTrue(shadow.webViewClient is ReaderWebViewClient)
        rule.waitUntil(5_000) { shadow.lastLoadedUrl != null }
        assertEquals("$thread&page=3", shadow.lastLoadedUrl)

        // The page shows: the thread goes into the history with what the page names.
        val client = shadow.webViewClient
        rule.runOnUiThread { client.onPageCommitVisible(webView, "$thread&page=3") }
        val info = JSONObject().put("title", "【原创】星之海").put("author", "白鸟").put("section", "文學區")
        rule.runOnUiThread { shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSON.toJSONString(info.toString())) }
        rule.waitUntil(5_000) { runBlocking { HistoryUtil.historyFlow.first() }.any { it.url == "$thread&page=3" && it.section == "文學區" } }

        // A link to the next forum page of the thread: the favorite keeps that page.
        rule.runOnUiThread { client.onPageFinished(webView, "$thread&page=4") }
        waitIdleUntil { favorite()?.lastView == 4 }
    }

    @Test
    fun aCachedPageEditedOnTheForumSinceItWasCachedIsFetchedAgainOnReturn() {
        val cache = LocalCacheUtil.getInstance(context)
        val cachedAt = java.time.ZonedDateTime.of(2025, 1, 2, 0, 0, 0, 0, java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli()
        runBlocking { cache.savePage(thread, 1, CacheData(1, "<p>old</p>", 4, "2001", timestamp = cachedAt), false, "星之海") }
        val webView = openReaderWeb(thread)
        val shadow = shadowOf(webView)
        val client = shadow.webViewClient
        fun pageRequests() = standIn.server.requests.count { "tid=20001&page=1&authorid=2001" in it }

        /** The reader left page 1 for its post; the page shows; its edit times are [times]. */
        fun returnFromReaderWithEdits(times: String) {
            val before = shadow.lastEvaluatedJavascriptCallback
            ReaderReturnBridge.pendingCacheRefresh = ReaderReturnBridge.PendingCacheRefresh(thread, 1, "2001", "星之海")
            rule.runOnUiThread { client.onPageFinished(webView, thread) }
            waitIdleUntil {
                shadow.lastEvaluatedJavascriptCallback !== before && shadow.lastEvaluatedJavascript.contains("i.pstatus")
            }
            rule.runOnUiThread { shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSON.toJSONString(times)) }
        }

        // A post edited after the page was cached: the page is fetched again and cached anew.
        returnFromReaderWithEdits("2025-1-2 12:34|2025-1-1 09:00")
        // The page's file is written before its index entry: the new time in the index means both are there.
        waitIdleUntil { runBlocking { cache.getCachedPages(thread) }.single().timestamp > cachedAt }
        assertTrue(runBlocking { cache.loadPage(thread, 1) }!!.htmlContent.contains("postmessage_"))
        assertEquals(1, pageRequests())

        // Edits older than the cached copy: the cache stays.
        returnFromReaderWithEdits("2025-1-2 12:34")
        Thread.sleep(1_000)
        rule.waitForIdle()
        assertEquals(1, pageRequests())
    }

    @Test
    fun returnToOriginalPostOpensTheForumPageOfTheReaderAndComingBackResumesIt() {
        runBlocking { FavoriteUtil.mergeFavoritesSuspend(listOf(Favorite("【原创】星之海", thread, type = 1, sourceFid = "49")), emptySet()) }
        rule.waitUntil(10_000) { rule.hasText("收藏", substring = false) }
        openFavoriteInReader()
        waitForReaderAt(1)
        // The progress slider to the end: the reader goes on to forum page 2.
        tapMiddle()
        rule.onNodeWithContentDescription("阅读进度").performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        waitForReaderAt(2)

        // The top bar shows with the settings panel.
        if (rule.onAllNodesWithContentDescription("回到原帖").fetchSemanticsNodes().isEmpty()) tapMiddle()
        rule.onNodeWithContentDescription("回到原帖").performClick()
        val webView = rule.webViewOnScreen()
        val shadow = shadowOf(webView)
        waitIdleUntil { shadow.lastLoadedUrl != null }
        assertEquals("$thread&page=2&authorid=2001", shadow.lastLoadedUrl)
        // The page shows: the reader's cached copy of it is checked against the post's edit times.
        assertEquals(2, ReaderReturnBridge.pendingCacheRefresh?.pageNum)
        rule.runOnUiThread { shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl) }
        assertNull(ReaderReturnBridge.pendingCacheRefresh)

        // Back, and the novel opened again: the reader resumes on forum page 2.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("【原创】星之海")
        openFavoriteInReader()
        waitForReaderAt(2)
    }
}
