/*
 * Runs the novel reader end to end through the running app against the standIn server. Each test
 * opens a thread in one of two ways: it navigates straight to the reader's route, or it taps a
 * stored favorite. It then acts through screen taps, key events, slider semantics actions and the
 * back dispatcher. Checks read the ReaderVM state taken from the current back-stack entry, the
 * server's request log, the settings JSON in the DataStore, the stored favorites and history, and
 * the page cache on disk. Loading runs off the test thread, so helpers such as waitForContent and
 * waitForPage poll with waitUntil instead of asserting at once.
 */
package org.calteno.yamibo.novel

import android.graphics.Paint
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson2.JSON
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.ReaderSettings
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.ui.vm.ViewModelFactory
import org.calteno.yamibo.novel.util.OnboardingUtil
import org.calteno.yamibo.novel.util.SettingsUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.reader.ValueUtil
import org.calteno.yamibo.stub.ForumData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The novel reader's jobs, through the app against the forum stand-in (logged in as the tester). */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * The lower order makes standIn the outer rule, so its setup block marks the FAVORITE
     * onboarding page as shown before appRule launches the app.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule { runBlocking { OnboardingUtil.markShown(OnboardingUtil.Page.FAVORITE) } }

    @get:Rule(order = 1)
    val rule = appRule()

    /**
     * Urls go through normalizeUrl so they compare equal to the urls kept in favorites, history
     * and the cache, which favorite() and the cache keys depend on.
     */
    private fun url(tid: Int) = FavoriteUtil.normalizeUrl("forum.php?mod=viewthread&tid=$tid")

    /** The reader's state, from the ReaderVM of the reader on screen. */
    private fun state(): ReaderState {
        // ViewModelProvider on the current back-stack entry returns the ReaderVM already stored
        // for that entry. This reads the reader on screen only while the reader's entry is the
        // current one, and it has to run on the UI thread.
        var vm: ReaderVM? = null
        rule.runOnUiThread {
            val entry = rule.navController()!!.currentBackStackEntry!!
            vm = ViewModelProvider(entry, ViewModelFactory(rule.activity.applicationContext))[ReaderVM::class.java]
        }
        // The value is a snapshot taken at call time, so callers poll state() inside waitUntil
        // instead of keeping the result.
        return vm!!.uiState.value
    }

    private fun waitForContent() = rule.waitUntil(20_000) {
        rule.waitForIdle()
        // The route check comes first, so && skips state() until the reader is the current entry.
        // Content is ready once htmlList has entries and isLoading is false.
        rule.navController()?.currentDestination?.route == "ReaderPage/{url}" && state().let { it.htmlList.isNotEmpty() && !it.isLoading }
    }

    /** Opens thread [tid] by navigating the app to the reader's route. */
    private fun open(tid: Int) {
        // navController() can be null, as the ?. in waitForContent shows; this wait keeps the !!
        // below from throwing.
        rule.waitUntil(10_000) { rule.navController() != null }
        // The url holds '?', '&' and '/', so it is URL-encoded to travel as the single {url}
        // argument of the ReaderPage route.
        rule.runOnUiThread { rule.navController()!!.navigate("ReaderPage/" + URLEncoder.encode(url(tid), "utf-8")) }
    }

    /** Opens thread [tid] as the favorite [title] from the favorites tab. */
    private fun openFromFavorites(tid: Int, title: String) {
        // The favorite is merged into storage before the tab is opened, so the list already holds
        // the entry when it is shown.
        runBlocking { FavoriteUtil.mergeFavoritesSuspend(listOf(Favorite(title, url(tid), type = 1, sourceFid = "49")), emptySet()) }
        // An exact match on the text, so a title that merely contains it does not count.
        rule.waitUntil(10_000) { rule.hasText("收藏", substring = false) }
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.waitForText(title)
        rule.onNodeWithText(title).performClick()
        waitForContent()
    }

    /**
     * Both the down and the up event are dispatched, a complete press; each call is expected to
     * turn exactly one page.
     */
    private fun volumeDown() = rule.runOnUiThread {
        rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
    }

    /**
     * Back goes through the dispatcher, so registered handlers act first: in the catalog test the
     * first back closes the chapter drawer and only the second leaves the reader.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * x and y are fractions of the root's size. On a root 400 px wide, tap(0.9f) clicks at x = 360
     * at mid-height; the tests tap right to go forward, left to go back and the middle to toggle
     * the panel.
     */
    private fun tap(x: Float, y: Float = 0.5f) = rule.onRoot().performTouchInput { click(Offset(width * x, height * y)) }

    /** The footer of the page on screen, e.g. "2/14". */
    private fun waitForPage(page: Int) {
        // The total comes from htmlList.size, and the match is exact, so waiting for "1/14" is not
        // satisfied by "11/14".
        rule.waitForText("$page/${state().htmlList.size}", substring = false)
        rule.waitForIdle()
    }

    /**
     * Sliders carry no text, so each is found by its progress range, and every range has to be
     * unique on screen. The settings test ties 14..34 to fontSize, 17..68 to lineHeight and 4..40
     * to padding.
     */
    private fun slider(range: ClosedFloatingPointRange<Float>) =
        rule.onNode(SemanticsMatcher("slider $range") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == range })

    /**
     * Null when no stored favorite has the normalized url of the thread.
     */
    private fun favorite(tid: Int) = storedFavorites().firstOrNull { it.url == url(tid) }

    /** A forum page as the stand-in writes it, reduced to the parts the reader reads. */
    private fun page(subject: String, heading: String) = "<span id=\"thread_subject\">$subject</span><div id=\"postlist\">" +
        "<div class=\"message\" id=\"postmessage_1\">$heading<br />\r\n<br />\r\n　　这一页只在缓存里。</div></div>"

    @Test
    fun openingLoadsPageOneAndTapsKeysAndTheEndOfTheForumPageTurnOn() {
        openFromFavorites(20001, "【原创】星之海")
        // The request log holds raw request strings, so a substring match proves page 1 was asked
        // for with authorid=2001.
        assertTrue(standIn.server.requests.any { "tid=20001&page=1&authorid=2001" in it })
        rule.waitForText("第一章 灯塔")
        waitForPage(1)
        // Right tap forward, left tap back, volume down forward; each step is confirmed by the
        // footer number.
        tap(0.9f)
        waitForPage(2)
        tap(0.1f)
        waitForPage(1)
        volumeDown()
        waitForPage(2)

        // The progress slider to the end: the footer loads the next forum page.
        tap(0.5f)
        rule.onNodeWithContentDescription("阅读进度").performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        // currentView holds the forum page number, so 2 means the next forum page was loaded; the
        // htmlList check also requires its content to be present.
        rule.waitUntil(20_000) { state().currentView == 2 && state().htmlList.isNotEmpty() }
        rule.waitForText("第十一章 海风")
    }

    @Test
    fun theSettingsPanelRelaysTheTextAndIsSavedAndTheTranslationFollowsTheLanguage() {
        open(20003)
        waitForContent()
        // The page count before the change: a bigger font and line height must split the same text
        // into more pages, which the next wait checks.
        val pages = state().htmlList.size
        tap(0.5f)
        rule.waitForText("字号")
        // 34 and 68 are the top ends of the font-size and line-height ranges.
        slider(14f..34f).performSemanticsAction(SemanticsActions.SetProgress) { it(34f) }
        slider(17f..68f).performSemanticsAction(SemanticsActions.SetProgress) { it(68f) }
        rule.waitUntil(5_000) { state().fontSize == 34.sp && state().lineHeight == 68.sp && state().htmlList.size > pages }
        slider(4f..40f).performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        rule.waitUntil(5_000) { state().padding.value == 40f }
        rule.onNodeWithContentDescription("上下滚动").performClick()
        rule.waitUntil(5_000) { state().isVerticalMode }
        rule.onNodeWithContentDescription("加载图片").performClick()
        // Image loading turns on only after its confirmation button is pressed.
        rule.onNodeWithText("确认开启").performClick()
        rule.waitUntil(5_000) { state().loadImages }
        // A tap above the middle closes the panel, seen when "字号" disappears.
        tap(0.5f, 0.3f)
        rule.waitUntil(5_000) { !rule.hasText("字号") }
        // The vertical mode scrolls: the header's line number moves on.
        val lines = state().htmlList.size
        // In vertical mode the header reads "line / total" with total equal to htmlList.size;
        // after a volume-down the exact "1 / N" text has to go away.
        rule.waitForText("1 / $lines", substring = false)
        volumeDown()
        rule.waitUntil(5_000) { rule.waitForIdle(); !rule.hasText("1 / $lines", substring = false) }

        // The settings are saved as one JSON string under "reader_settings". The save can land
        // after the screen changes, so the wait looks for the vertical flag in the raw string
        // before parsing.
        val stored = { runBlocking { GlobalData.dataStore!!.data.first()[stringPreferencesKey("reader_settings")] } }
        rule.waitUntil(5_000) { stored()?.contains("\"isVerticalMode\":true") == true }
        val settings = JSON.parseObject(stored())
        assertEquals(40f, settings.getFloatValue("paddingDp"))
        assertTrue(settings.getBooleanValue("loadImages"))

        // Reopening makes a new back-stack entry with its own ReaderVM, so the asserted values
        // must come back from storage.
        back()
        rule.waitUntil(5_000) { rule.navController()?.currentDestination?.route != "ReaderPage/{url}" }
        open(20003)
        waitForContent()
        assertEquals(34.sp, state().fontSize)
        assertEquals(68.sp, state().lineHeight)
        assertTrue(state().isVerticalMode && state().loadImages)

        // languageMode is shared global state, so the finally block restores it even if the wait
        // for the converted chapter title fails.
        GlobalData.languageMode.value = "zh-hant"
        try {
            rule.waitUntil(5_000) { state().chapterList.any { it.title == "終章 春日" } }
        } finally {
            GlobalData.languageMode.value = "zh-hans"
        }
    }

    @Test
    fun theChapterDrawerJumpsOnThisForumPageAndToAnother() {
        open(20001)
        waitForContent()
        tap(0.5f)
        // More than one node shows "目录"; requiring a click action picks the button.
        rule.onNode(hasText("目录") and hasClickAction()).performClick()
        rule.onNodeWithText("第五章 约定").performClick()
        // After the jump the title shows both in the drawer list and on the page, hence at least
        // two nodes. currentView stays 1 because this chapter is on the same forum page.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("第五章 约定").fetchSemanticsNodes().size >= 2 }
        assertEquals(1, state().currentView)

        // Chapter 21 lies on the third forum page, listed once the thread is cached.
        tap(0.5f)
        rule.onNode(hasText("目录") and hasClickAction()).performClick()
        // globalChapters gives each chapter's forum page in webPage; the wait needs indexing
        // finished and a chapter from page 3 listed.
        rule.waitUntil(20_000) { rule.waitForIdle(); state().globalChapters.any { it.webPage == 3 } && !state().globalChapterIndexing }
        // The drawer's list is the scrollable node that has a vertical scroll range.
        rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText("第二十一章 来信"))
        rule.onNodeWithText("第二十一章 来信").performClick()
        rule.waitUntil(20_000) { state().currentView == 3 && rule.onAllNodesWithText("第二十一章 来信").fetchSemanticsNodes().size >= 2 }
    }

    @Test
    fun leavingSavesThePositionToTheFavoriteAndHistoryAndReopeningResumes() {
        openFromFavorites(20001, "【原创】星之海")
        tap(0.9f)
        waitForPage(2)
        tap(0.9f)
        waitForPage(3)
        back()
        // The footer showed 3 while lastPage holds 2: the stored value is one below the displayed
        // page number, and reopening shows page 3 again.
        rule.waitUntil(10_000) { rule.waitForIdle(); favorite(20001)?.lastPage == 2 }
        // lastView is the forum page the reader was on, and lastChapter is the chapter at the
        // saved position.
        assertEquals(1, favorite(20001)!!.lastView)
        assertEquals("第二章 海风", favorite(20001)!!.lastChapter)
        assertTrue(runBlocking { HistoryUtil.historyFlow.first() }.any { it.url == url(20001) })

        // Back lands on the favorites list, so tapping the title reopens the same thread.
        rule.onNodeWithText("【原创】星之海").performClick()
        waitForContent()
        waitForPage(3)
    }

    @Test
    fun aCachedPageOpensWithoutTheNetworkAndAPageEditedAfterItsCacheIsFetchedAgain() {
        val cache = LocalCacheUtil.getInstance(rule.activity)
        // Thread 29999 is unknown to the forum: only the disk cache has it.
        runBlocking { cache.savePage(url(29999), 1, CacheData(1, page("离线的书", "第一章 离线"), 1), false, "离线的书") }
        open(29999)
        waitForContent()
        rule.waitForText("第一章 离线")
        // Without any request for this tid, the page can only have come from the disk cache.
        assertFalse(standIn.server.requests.any { "tid=29999" in it })
        back()

        // Page 1 of 20001 cached before its posts were edited (2025-1-2): opened from the favorite, it is fetched again.
        runBlocking {
            cache.savePage(url(20001), 1, CacheData(1, page("【原创】星之海", "第一章 旧稿"), 3, "2001", timestamp = ForumData.BASE * 1000), false, null)
        }
        openFromFavorites(20001, "【原创】星之海")
        // The fresh text must replace the old: the new heading present and "旧稿" gone.
        rule.waitUntil(20_000) { rule.hasText("第一章 灯塔") && !rule.hasText("旧稿") }
        // The refetched page holds later chapters, unlike the one-heading page saved earlier.
        assertTrue(runBlocking { cache.loadPage(url(20001), 1) }!!.htmlContent.contains("第二章"))
    }

    @Test
    fun aPageCachedAfterItsLastEditIsNotReplaced() {
        val cache = LocalCacheUtil.getInstance(rule.activity)
        // No timestamp is passed, so CacheData's default applies. The test expects that to count
        // as later than the forum's edit times.
        runBlocking { cache.savePage(url(20001), 1, CacheData(1, page("【原创】星之海", "第一章 旧稿"), 3, "2001"), false, null) }
        openFromFavorites(20001, "【原创】星之海")
        // The edit times are checked against the forum's page; the cached text stays.
        rule.waitUntil(10_000) { rule.waitForIdle(); standIn.server.requests.any { "tid=20001&page=1&authorid=2001" in it } }
        // The pause and idle give a refetch time to happen before the requests are counted; a
        // second request would mean the page was replaced.
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals(1, standIn.server.requests.count { "tid=20001&page=1&authorid=2001" in it })
        assertTrue(rule.hasText("第一章 旧稿"))
    }

    @Test
    fun aPageThatFailsShowsTheErrorScreenAndRetryLoadsIt() {
        open(29998)
        rule.waitForText("页面加载失败", timeoutMillis = 20_000)
        // The thread is added only after the failure, so the retry is the only path that can load
        // it.
        standIn.server.data.addThread(29998, ForumData.NOVEL_FID, "【原创】迟到的信", 2001, ForumData.BASE)
        standIn.server.data.addPost(29998, 2001, ForumData.chapter("第一章 重来", 1))
        rule.onNodeWithText("重试").performClick()
        waitForContent()
        rule.waitForText("第一章 重来")
    }

    /**
     * Stores the reader settings at their defaults, vertical mode on, as the settings panel would. The
     * tests that use it run with native graphics, which measure the text: it breaks into lines as on a device.
     */
    private fun storeVerticalMode() {
        // Sizes are passed in px, converted from sp. The wait below makes sure the JSON is in the
        // DataStore before a test opens the reader, which would otherwise read the settings stored
        // earlier.
        SettingsUtil.saveSettings(ReaderSettings(ValueUtil.spToPx(24.sp), ValueUtil.spToPx(43.sp), 16f, false, true))
        rule.waitUntil(5_000) { runBlocking { GlobalData.dataStore!!.data.first()[stringPreferencesKey("reader_settings")] } != null }
    }

    /** Scrolls the vertical list to the footer, the last item after the book title's (the reader's list is the clickable one, not the drawer's), and waits for forum page 2. */
    private fun scrollToTheFooterAndWaitForForumPage2() {
        // The book title sits at index 0 and the htmlList entries follow, so index htmlList.size
        // is the last entry, the footer. With 50 entries the footer is at 50.
        rule.onNode(hasScrollToNodeAction() and hasClickAction()).performScrollToIndex(state().htmlList.size)
        rule.waitUntil(10_000) { rule.waitForIdle(); state().currentView == 2 && state().htmlList.isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun verticalModeReachingTheEndOfAFreshlyOpenedForumPageLoadsTheNext() {
        storeVerticalMode()
        open(20002)
        waitForContent()
        // The reader starts vertical and on forum page 1, so reaching page 2 afterwards comes from
        // the scroll.
        assertTrue(state().isVerticalMode && state().currentView == 1)
        scrollToTheFooterAndWaitForForumPage2()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun verticalModeReachingTheEndOfAForumPageOfOneLineParagraphsLoadsTheNext() {
        storeVerticalMode()
        // Two forum pages of dialogue: the gaps between one-line paragraphs are drawn a third of a line high.
        standIn.server.data.addThread(29997, ForumData.NOVEL_FID, "【原创】对话", 2001, ForumData.BASE)
        // Each post is a heading followed by 14 short lines, each after a blank line.
        repeat(12) { standIn.server.data.addPost(29997, 2001, "第${it + 1}章 对话<br />\r\n" + "<br />\r\n　　“你来了。”".repeat(14)) }
        open(29997)
        waitForContent()
        scrollToTheFooterAndWaitForForumPage2()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVerticalOpenResumedAtALineTheListCannotScrollToTheTopLoadsTheNextForumPage() {
        storeVerticalMode()
        // A place saved under another font or screen, past the last line that can stand at the top: the footer.
        runBlocking { FavoriteUtil.mergeFavoritesSuspend(listOf(Favorite("【翻译】月下的约定", url(20002), lastPage = 10_000, type = 1, sourceFid = "49")), emptySet()) }
        open(20002)
        rule.waitUntil(20_000) { rule.waitForIdle(); state().currentView == 2 && state().htmlList.isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVerticalLineIsNoWiderThanTheColumn() {
        storeVerticalMode()
        open(20002)
        waitForContent()
        val s = state()
        val fontPx = ValueUtil.spToPx(s.fontSize)
        // Measured as JustifiedText draws a vertical line: the indent as two ems, the rest with the letter spacing.
        val paint = Paint().apply {
            // Paint.letterSpacing is in ems, so the px spacing is divided by the px font size: 2.4
            // px on a 24 px font gives 0.1.
            textSize = fontPx; letterSpacing = ValueUtil.spToPx(s.letterSpacing) / fontPx
            fontFeatureSettings = "\"palt\""; isSubpixelText = true; isLinearText = true
        }
        // The column is the window width minus the padding on both sides, all in px.
        val column = rule.activity.window.decorView.width - 2 * ValueUtil.dpToPx(s.padding.value)
        val widest = s.htmlList.filter { it.chapterTitle != "footer" }.maxOf {
            // Footer entries are left out. A line starting with two full-width spaces counts those
            // as two ems, with the rest measured by the paint.
            if (it.data.startsWith("　　")) 2 * fontPx + paint.measureText(it.data.substring(2)) else paint.measureText(it.data)
        }
        assertTrue("widest line $widest px, column $column px", widest <= column)
    }

    @Test
    fun theCatalogActionAfterAFontChangeKeepsItOnReopening() {
        open(20003)
        waitForContent()
        tap(0.5f)
        slider(14f..34f).performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        rule.waitUntil(5_000) { state().fontSize == 30.sp }
        rule.onNode(hasText("目录") and hasClickAction()).performClick()
        // The first back closes the drawer and the second leaves the reader; the font size must
        // still be saved when the last action before leaving was opening the catalog.
        rule.waitUntil(5_000) { rule.waitForIdle(); state().showChapterDrawer }
        back()
        rule.waitUntil(5_000) { rule.waitForIdle(); !state().showChapterDrawer }
        back()
        rule.waitUntil(5_000) { rule.navController()?.currentDestination?.route != "ReaderPage/{url}" }
        open(20003)
        waitForContent()
        assertEquals(30.sp, state().fontSize)
    }
}
