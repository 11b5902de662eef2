package org.calteno.yamibo.novel

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson2.JSON
import java.io.File
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.MangaSettings
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.repository.DirectoryRepository
import org.calteno.yamibo.novel.ui.page.MangaWebViewClient
import org.calteno.yamibo.novel.ui.page.NativeMangaJSInterface
import org.calteno.yamibo.novel.ui.page.READ_PAGE_HTML_JS
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline
import org.calteno.yamibo.stub.ForumData
import org.calteno.yamibo.stub.ForumStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        scrollHomeTo(title)
        rule.onNodeWithText(title, substring = true).performClick()
        waitForRoute("NativeMangaPage")
    }

    /** Scrolls the home list to the row titled [title], again until the board page that holds it has loaded. */
    private fun scrollHomeTo(title: String) = rule.waitUntil(20_000) {
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(title, substring = true)) }.isSuccess
    }

    /** A lone tap in the middle of the reader, apart from any other (no double tap). */
    private fun tap() {
        rule.mainClock.advanceTimeBy(500)
        rule.onRoot().performTouchInput { click(center) }
        rule.mainClock.advanceTimeBy(500)
    }

    /** A tap in the middle of the reader (the vertical strip) shows its bars. */
    private fun showBars() {
        tap()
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
        scrollHomeTo("求一部漫画的名字")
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

        // The page loads: its HTML goes to the directory (the series' tag lists its chapters).
        val pageUrl = "$url&mobile=2"
        rule.runOnUiThread {
            client.onPageStarted(webView, pageUrl, null)
            client.onPageFinished(webView, pageUrl)
        }
        waitFor { shadow.lastEvaluatedJavascript == READ_PAGE_HTML_JS }
        val html = URL(pageUrl).openConnection().apply { setRequestProperty("Cookie", ForumStandIn.loginCookie()) }
            .getInputStream().readBytes().toString(Charsets.UTF_8)
        rule.runOnUiThread { shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSON.toJSONString(html)) }
        waitFor { directoryOf("30004") != null }
        assertEquals("30004", directoryOf("30004")!!.chapters.single().tid)

        // A tap on the second image of a post: the native reader opens there.
        val bridge = shadow.getJavascriptInterface(PageJsScripts.NATIVE_MANGA_BRIDGE) as NativeMangaJSInterface
        val images = listOf("$base/data/attachment/forum/a_1.png", "$base/data/attachment/forum/a_2.png")
        bridge.openNativeManga(images.joinToString("|||"), 1, "【星屑汉化】夏日长廊 第1卷")
        waitForRoute("NativeMangaPage")
        assertEquals(images, GlobalData.tempMangaUrls)
        assertEquals(1, GlobalData.tempMangaIndex)
    }

    @Test
    fun readerShowsTheStripAndPagesTogglesItsBarsZoomsPrefetchesAndRetriesAFailedImage() {
        MangaSettings.saveIsVerticalMode(context, true)
        val failing = imageOf(30026, 1)
        standIn.server.data.failImage(failing.substringAfterLast('/'))
        openFromHome("第26号")
        // The next images are fetched ahead of being shown.
        waitFor { standIn.server.requests.any { it.endsWith(imageOf(30026, 2)) } }

        // A double tap zooms the strip in (its corner leaves the screen), another zooms it out.
        val strip = rule.onNode(hasScrollAction())
        strip.performTouchInput { doubleClick(center) }
        waitFor { strip.fetchSemanticsNode().positionInRoot.x < -100f }
        strip.performTouchInput { doubleClick(center) }
        waitFor { strip.fetchSemanticsNode().positionInRoot.x == 0f }

        // A tap shows the bars, another hides them; the settings switch to pages.
        showBars()
        tap()
        waitFor { !rule.hasText("目录") }
        showBars()
        rule.onNodeWithText("设置").performClick()
        rule.onNodeWithText("翻页").performClick()
        assertFalse(MangaSettings.isVerticalMode(context))
        rule.onNodeWithText("关闭").performClick()

        // The second page's image fails: after three tries it offers a retry, which loads it.
        rule.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        waitFor { rule.hasText("图片加载失败，点击重试") }
        val asked = standIn.server.requests.count { it.endsWith(failing) }
        standIn.server.data.failedImages.clear()
        rule.onNodeWithText("图片加载失败，点击重试").performClick()
        waitFor { !rule.hasText("图片加载失败") && standIn.server.requests.count { it.endsWith(failing) } > asked }
    }

    @Test
    fun aThreadOfTwoForumPagesOpensWithTheImagesOfBothAlsoWhenCachedWithTheFirstPagesOnly() {
        // 30001: 12 floors of 2 images, 10 floors a page. The probe cache as it was saved before the
        // pager's " / N 页" was read: the first page's 20 images.
        MangaSettings.saveIsVerticalMode(context, true)
        val html = URL(thread(30001)).openConnection().getInputStream().readBytes().toString(Charsets.UTF_8)
        val firstPage = (0 until 20).map { "$base/${imageOf(30001, it)}" }
        File(context.filesDir, "manga_probe_cache.json").writeText(JSON.toJSONString(mapOf("30001" to
            mapOf("urls" to firstPage, "title" to "【星屑汉化】花与星 第1话", "messageHtml" to html, "referer" to thread(30001)))))
        openFromHome("花与星 第1话")
        showBars()
        rule.waitForText("1 / 24")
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
    fun editingTheDirectoryRenamesItAndMergesIntoTheDirectoryOfThatName() {
        MangaSettings.saveIsVerticalMode(context, true)
        val summer = thread(30004)
        val html = URL(summer).openConnection().getInputStream().readBytes().toString(Charsets.UTF_8)
        runBlocking { DirectoryRepository.getInstance(context).updateDirectoryFromThread(summer, html, "") }
        openFromHome("花与星 第1话")
        waitFor { directoryOf("30001")?.chapters?.size == 3 }
        showBars()
        rule.onNodeWithText("目录").performClick()
        rule.onNodeWithContentDescription("编辑目录").performClick()
        rule.onNode(hasSetTextAction() and hasText("标题")).performTextReplacement("夏日长廊")
        rule.onNode(hasSetTextAction() and hasText("汉化组")).performTextReplacement("星屑汉化")
        rule.onNode(hasSetTextAction() and hasText("发布者", substring = true)).performTextReplacement("2004")
        rule.onNodeWithText("确定").performClick()
        waitFor { directoryOf("30001")?.cleanBookName == "夏日长廊" }
        val merged = directoryOf("30001")!!
        assertEquals(listOf("30001", "30002", "30003", "30004"), merged.chapters.map { it.tid }.sorted())
        assertEquals("星屑汉化", merged.translationGroup)
        assertEquals("2004", merged.publisherUid)
        assertTrue(runBlocking { DirectoryRepository.getInstance(context).getAllDirectories() }.none { it.cleanBookName == "花与星" })
    }

    @Test
    fun renamingAOneShotDirectoryKeepsItOneShot() {
        MangaSettings.saveIsVerticalMode(context, true)
        standIn.server.data.addThread(30027, ForumData.MANGA_FID, "【汉化】海边的约定", 2004, ForumData.BASE + 200 * 3600)
        standIn.server.data.addPost(30027, 2004, "海边的约定", 3)
        openFromHome("海边的约定")
        waitFor { directoryOf("30027")?.isOneShot == true }
        showBars()
        rule.onNodeWithText("目录").performClick()
        rule.onNodeWithContentDescription("编辑目录").performClick()
        rule.onNode(hasSetTextAction() and hasText("标题")).performTextReplacement("海边之约")
        rule.onNodeWithText("确定").performClick()
        waitFor { directoryOf("30027")?.cleanBookName == "海边之约" }
        assertTrue(directoryOf("30027")!!.isOneShot)
    }

    @Test
    fun eachChapterReadGoesIntoTheHistory() {
        openFromHome("第26号")
        waitFor {
            runBlocking { HistoryUtil.historyFlow.first() }.any { it.url.contains("tid=30026") && it.section == "漫画" }
        }
    }
}
