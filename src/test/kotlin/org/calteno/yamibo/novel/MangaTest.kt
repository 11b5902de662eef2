package org.calteno.yamibo.novel

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import org.calteno.yamibo.novel.bean.MangaSettings
import org.calteno.yamibo.novel.repository.DirectoryRepository
import org.junit.Assert.assertFalse
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson2.JSON
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.page.MangaWebViewClient
import org.calteno.yamibo.novel.ui.page.NativeMangaJSInterface
import org.calteno.yamibo.novel.ui.page.READ_PAGE_HTML_JS
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline
import org.calteno.yamibo.stub.ForumStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manga jobs, from the start page (the manga home list) against the forum stand-in. */
@RunWith(RobolectricTestRunner::class)
class MangaTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    /** Loads an earlier test left unfinished (its dispatcher is gone) would hold their images' keys. */
    @Before
    fun forgetUnfinishedImageLoads() = synchronized(MangaImagePipeline.lock) { MangaImagePipeline.inFlight.clear() }

    private val base get() = standIn.server.baseUrl
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private fun thread(tid: Int) = "$base/forum.php?mod=viewthread&tid=$tid"

    /** The app's NavController. */
    private fun navController(): NavController {
        rule.waitUntil(10_000) { findNavController() != null }
        return findNavController()!!
    }

    private fun findNavController(): NavController? = rule.navController()

    private fun route(): String? = findNavController()?.currentDestination?.route

    /** Waits (up to 20 s) for [condition], running what other threads posted to the main thread meanwhile. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitForRoute(prefix: String) = waitFor { route()?.startsWith(prefix) == true }

    /** Taps the home list's row titled [title] (scrolling the list to it): the reader opens on it. */
    private fun openFromHome(title: String) {
        rule.waitForText("第26号")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(title, substring = true))
        rule.onNodeWithText(title, substring = true).performClick()
        waitForRoute("NativeMangaPage")
    }

    /** A tap in the middle of the reader shows its bars. */
    private fun showBars() {
        rule.onRoot().performTouchInput { click(center) }
        rule.waitForText("目录")
    }

    private fun directoryOf(tid: String) = runBlocking { DirectoryRepository.getInstance(context).findDirectoryByTid(tid) }

    private fun imageOf(tid: Int, index: Int) = standIn.server.data.threads[tid]!!.images[index]

    @Test
    fun homeRowOpensTheNativeReaderOnItsImagesAndAThreadWithoutImagesOpensTheMangaWebPage() {
        rule.waitForText("第26号")
        rule.onNodeWithText("第26号", substring = true).performClick()
        waitForRoute("NativeMangaPage")
        assertEquals(3, GlobalData.tempMangaUrls.size)

        // The help thread (page 2 of the board) has no images: the manga web page opens on it.
        rule.runOnUiThread { navController().popBackStack() }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("求一部漫画的名字", substring = true))
        rule.onNodeWithText("求一部漫画的名字", substring = true).performClick()
        waitForRoute("MangaWebPage")
        val webView = rule.webViewOnScreen()
        assertTrue(shadowOf(webView).webViewClient is MangaWebViewClient)
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("${thread(30005)}&mobile=2", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun mangaWebPageHtmlBuildsTheDirectoryAndTheBridgeOpensTheReaderAtTheTappedImage() {
        rule.waitForText("第26号")
        val url = thread(30004)
        rule.runOnUiThread {
            navController().navigate("MangaWebPage/${URLEncoder.encode(url, "utf-8")}/${URLEncoder.encode(url, "utf-8")}")
        }
        val webView: WebView = rule.webViewOnScreen()
        val shadow = shadowOf(webView)
        waitFor { shadow.lastLoadedUrl == "$url&mobile=2" }
        val client = shadow.webViewClient as MangaWebViewClient

        // The page loads: its HTML goes to the directory, which lists the series' tag (named in the page).
        val pageUrl = "$url&mobile=2"
        rule.runOnUiThread {
            client.onPageStarted(webView, pageUrl, null)
            client.onPageFinished(webView, pageUrl)
        }
        waitFor { shadow.lastEvaluatedJavascript == READ_PAGE_HTML_JS }
        val html = URL(pageUrl).openConnection().apply { setRequestProperty("Cookie", ForumStandIn.loginCookie()) }
            .getInputStream().readBytes().toString(Charsets.UTF_8)
        rule.runOnUiThread { shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSON.toJSONString(html)) }
        waitFor { standIn.server.requests.any { it.startsWith("/misc.php?mod=tag&id=104") } }

        // A tap on the second image of a post: the native reader opens there.
        val bridge = shadow.getJavascriptInterface(PageJsScripts.NATIVE_MANGA_BRIDGE) as NativeMangaJSInterface
        val images = listOf("$base/data/attachment/forum/a_1.png", "$base/data/attachment/forum/a_2.png")
        bridge.openNativeManga(images.joinToString("|||"), 1, "【星屑汉化】夏日长廊 第1卷")
        waitForRoute("NativeMangaPage")
        assertEquals(images, GlobalData.tempMangaUrls)
        assertEquals(1, GlobalData.tempMangaIndex)
    }

    @Test
    fun readerFetchesTheNextImagesAheadOfShowingThem() {
        openFromHome("第26号")
        // The next images are fetched ahead of being shown.
        waitFor { standIn.server.requests.any { it.endsWith(imageOf(30026, 2)) } }
    }

    @Test
    fun chapterPanelInTheVerticalStripListsTheDirectoryInTheSavedOrderOpensChaptersAndTheReaderGoesOnToTheNext() {
        MangaSettings.saveIsVerticalMode(context, true)
        openFromHome("花与星 第1话")
        waitFor { directoryOf("30001")?.chapters?.size == 3 }

        // The end of the chapter brings the next one in.
        showBars()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(23f) }
        waitFor { standIn.server.requests.any { it.contains("tid=30002") } }

        // The panel: its order is saved; a chapter's tap opens it.
        rule.onNodeWithText("目录").performClick()
        rule.waitForText("共 3 话")
        rule.onNodeWithText("正序").performClick()
        rule.waitForText("倒序")
        assertFalse(MangaSettings.isAscending(context))
        rule.onNodeWithText("第3话").performClick()
        waitFor { GlobalData.tempTitle.contains("第3话") }
        waitForRoute("NativeMangaPage")

        // Previous and next chapter from the reader's bar.
        showBars()
        rule.onNodeWithContentDescription("上一话").performClick()
        rule.waitForText("花与星 第2话")
        rule.onNodeWithContentDescription("下一话").performClick()
        rule.waitForText("花与星 第3话")
    }

    @Test
    fun eachChapterReadGoesIntoTheHistory() {
        openFromHome("第26号")
        waitFor {
            runBlocking { HistoryUtil.historyFlow.first() }.any { it.url.contains("tid=30026") && it.section == "漫画" }
        }
    }
}
