package org.calteno.yamibo.novel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.OnboardingUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.favorite.TombstoneQueueUtil
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.calteno.yamibo.novel.util.updateCheck.MangaUpdateCheckUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favorites page's jobs, through the app against the forum stand-in (logged in as the tester). */
@RunWith(RobolectricTestRunner::class)
class FavoriteTest {
    @get:Rule(order = 0)
    val standIn = StandInRule { runBlocking { OnboardingUtil.markShown(OnboardingUtil.Page.FAVORITE) } }

    @get:Rule(order = 1)
    val rule = appRule()

    /**
     * The collector appends on an IO thread while waitUntil reads on the test thread.
     */
    private val toasts = CopyOnWriteArrayList<String>()
    /**
     * Collection starts when the test instance is built, which is before any rule runs, so no
     * early toast is missed. It is cancelled in stopToastWatch.
     */
    private val toastWatch = CoroutineScope(Dispatchers.IO).launch { YamiboToast.events.collect { toasts += it.message } }

    @After
    fun stopToastWatch() = toastWatch.cancel()

    /** Waits until the app has shown a toast containing [text]. */
    private fun waitForToast(text: String, timeoutMillis: Long = 15_000) = try {
        // Idles the app between checks: the toasts of the view model come from the main looper.
        rule.waitUntil(timeoutMillis) { rule.waitForIdle(); toasts.any { text in it } }
    } catch (e: Throwable) {
        throw AssertionError("no toast \"$text\"; toasts: $toasts; requests: ${standIn.server.requests.takeLast(8)}", e)
    }

    /**
     * The store's own URL form, so comparisons against storedFavorites() match.
     */
    private fun url(tid: Int) = FavoriteUtil.normalizeUrl("forum.php?mod=viewthread&tid=$tid")

    /** A favorite of thread [tid] as the forum's list gives it (with its board, so nothing probes it). */
    private fun fav(tid: Int, title: String, type: Int) = Favorite(title, url(tid), type = type, sourceFid = if (type == 2) "30" else "49")

    /** Puts favorites in the app's store (before the page is opened). */
    private fun seed(vararg favorites: Favorite) = runBlocking { FavoriteUtil.mergeFavoritesSuspend(favorites.toList(), emptySet()) }

    private fun openFavorites() {
        // Waits for the bottom bar's exact "收藏" label before clicking the item by its content
        // description.
        rule.waitUntil(10_000) { rule.hasText("收藏", substring = false) }
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.waitForIdle()
    }

    /**
     * Drags the root from 30% to 90% of its height, far enough to trigger the page's
     * pull-to-refresh.
     */
    private fun pull() = rule.onRoot().performTouchInput { swipeDown(startY = height * 0.3f, endY = height * 0.9f) }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Restricts the match to dialogs, since labels such as "删除" can appear both on the page and in
     * a dialog at once.
     */
    private fun clickInDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /** Long-presses the row of [title] (near its top, clear of a toast) and picks [action] in its menu. */
    private fun menu(title: String, action: String) {
        rule.waitForText(title)
        // Nodes under a dialog are excluded, so only the list row is pressed.
        rule.onNode(hasText(title) and !hasAnyAncestor(isDialog())).performTouchInput { longClick(Offset(centerX, 8f)) }
        // The menu appears after the long press, so the test waits for it first.
        rule.waitForText(action)
        clickInDialog(action)
        rule.waitForIdle()
    }

    /**
     * Rows higher on screen have smaller y values; the pin test compares rows with this.
     */
    private fun top(text: String) = rule.onNode(hasText(text) and !hasAnyAncestor(isDialog())).fetchSemanticsNode().positionInRoot.y

    private fun forumHas(tid: Int) = standIn.server.data.favorites.any { it.tid == tid }

    @Test
    fun pullFetchesAndMergesTheForumFavoritesAndCountsTheNewOnes() {
        openFavorites()
        // The store starts empty, so every favorite on the forum is new to the app.
        rule.waitForText("暂无收藏")
        pull()
        rule.waitForText("星之海", timeoutMillis = 20_000)
        waitForToast("发现 23 条新收藏", 30_000)
        rule.onNodeWithText("全部 (26)").assertExists()
    }

    @Test
    fun aLoggedOutOrUnreachableForumShowsItsErrorToast() {
        openFavorites()
        rule.waitForText("暂无收藏")
        standIn.server.data.logOut()
        pull()
        waitForToast("登录状态异常")
        // A pull while that refresh still runs starts none: the next one waits until its toast is dismissed.
        rule.waitUntil(10_000) { rule.waitForIdle(); toasts.lastIndexOf("") > toasts.indexOf("正在刷新收藏") }
        // Port 1 on loopback refuses the connection, giving a network failure rather than a login
        // one.
        RequestConfig.BASE_URL = "http://127.0.0.1:1"
        pull()
        waitForToast("网络状态异常")
    }

    @Test
    fun tappingAFavoriteOpensItByItsTypeAndAnUnknownTypeByItsBoard() {
        // The forum waits, so the unknown type's board is still being looked up when it is tapped.
        val release = CountDownLatch(1)
        val held = CountDownLatch(1)
        thread(isDaemon = true) { synchronized(standIn.server.data) { held.countDown(); release.await(30, TimeUnit.SECONDS) } }
        // Seeding waits for the lock, so the board lookup for the untyped favorite cannot finish
        // yet.
        held.await()
        // The third favorite has neither type nor sourceFid, so the app has to look up its board
        // before opening it.
        seed(
            fav(20001, "【原创】星之海", 1), fav(30004, "【星屑汉化】夏日长廊 第1卷", 2),
            Favorite("【翻译】月下的约定", url(20002)),
        )
        openFavorites()
        // Opens a row and waits for a route starting with route, then presses back and waits for
        // FavoritePage again.
        fun opens(title: String, route: String) {
            rule.waitForText(title)
            rule.onNode(hasText(title, substring = true) and !hasAnyAncestor(isDialog())).performClick()
            rule.waitUntil(20_000) { rule.navController()?.currentDestination?.route?.startsWith(route) == true }
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitUntil(10_000) { rule.navController()?.currentDestination?.route == "FavoritePage" }
        }
        // Back during that lookup cancels the open: the page stays.
        rule.waitForText("月下的约定")
        rule.onNode(hasText("月下的约定", substring = true) and !hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Releasing the lock lets the held lookup finish after back was pressed.
        release.countDown()
        // The lookup's result, board 49, has reached the store.
        rule.waitUntil(10_000) { rule.waitForIdle(); storedFavorites().any { it.url == url(20002) && it.sourceFid == "49" } }
        // Gives any navigation the finished lookup might start time to happen before the route is
        // checked.
        Thread.sleep(500)
        rule.waitForIdle()
        assertEquals("FavoritePage", rule.navController()?.currentDestination?.route)

        opens("星之海", "ReaderPage")
        opens("夏日长廊", "NativeMangaPage")
        // Now stored with board 49, the same board fav gives novels, it opens in ReaderPage.
        opens("月下的约定", "ReaderPage")
    }

    @Test
    fun categoryMenuCountsAndFiltersAndSearchMatchesEveryWord() {
        seed(
            fav(20001, "【原创】星之海", 1), fav(30001, "[星屑汉化] 花与星 第1话", 2),
            fav(20002, "月下的约定", 1), fav(30004, "【汉化】夏日长廊", 2),
        )
        openFavorites()
        rule.waitForText("全部 (4)")
        // Clicking the header opens the category menu, whose entries carry their counts.
        click("全部 (4)")
        rule.waitForText("小说 (2)")
        click("漫画 (2)")
        // Picking 漫画 leaves only type 2 rows, so the novel 月下的约定 disappears.
        rule.waitUntil(5_000) { !rule.hasText("月下的约定") }
        assertTrue(rule.hasText("花与星"))
        rule.onNodeWithContentDescription("搜索收藏").performClick()
        // Both words must match. Only 夏日长廊 has 长廊 and 汉化, while 花与星 has only 汉化.
        rule.onNode(hasSetTextAction()).performTextInput("长廊 汉化")
        rule.waitForText("1项")
        assertFalse(rule.hasText("花与星"))
        // 原创 matches only 星之海, a novel hidden by the 漫画 filter, so nothing matches.
        rule.onNode(hasSetTextAction()).performTextReplacement("原创")
        rule.waitForText("没有匹配的收藏")
    }

    @Test
    fun pinMovesToTheTopAndUnpinRestoresTheOrder() {
        seed(fav(20001, "甲帖", 1), fav(20002, "乙帖", 1), fav(20003, "丙帖", 1))
        openFavorites()
        rule.waitForText("丙帖")
        menu("丙帖", "置顶")
        // fetchSemanticsNode throws while a row is missing during recomposition; runCatching turns
        // that into another wait.
        rule.waitUntil(5_000) { runCatching { top("丙帖") < top("甲帖") }.getOrDefault(false) }
        assertTrue(storedFavorites().first().isPinned)
        menu("丙帖", "取消置顶")
        // Unpinned, 丙帖 goes back below 乙帖, and the stored order is as seeded.
        rule.waitUntil(5_000) { runCatching { top("丙帖") > top("乙帖") }.getOrDefault(false) }
        assertEquals(listOf("甲帖", "乙帖", "丙帖"), storedFavorites().map { it.title })
    }

    @Test
    fun anUnrecognisedFavoriteTakesTheChosenTypeAndOtherOnlyLeavesThePage() {
        // Board 16 and no type: the app cannot tell their type, so the menu offers a choice.
        seed(Favorite("【公告】版规与发帖须知", url(40001), sourceFid = "16"), Favorite("【闲聊】今天的晚饭吃什么", url(40002), sourceFid = "16"))
        openFavorites()
        menu("【公告】版规与发帖须知", "小说")
        waitForToast("已设为小说")
        rule.onNode(hasText("【公告】版规与发帖须知") and !hasAnyAncestor(isDialog())).performClick()
        // Choosing 小说 makes a tap open the reader.
        rule.waitUntil(20_000) { rule.navController()?.currentDestination?.route?.startsWith("ReaderPage") == true }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        menu("【闲聊】今天的晚饭吃什么", "其他")
        waitForToast("已设为其他")
        rule.waitUntil(5_000) { !rule.hasText("晚饭") }
        // 其他 only hides the row. The forum keeps the favorite, and the store records manualType 3.
        assertTrue(forumHas(40002) && storedFavorites().any { it.url == url(40002) && it.manualType == 3 })
    }

    @Test
    fun checkOneForUpdatesAndClearItsCache() {
        seed(fav(20001, "【原创】星之海", 1))
        runBlocking {
            // Caches page 1 of the thread, so the row shows "已缓存 1 页".
            LocalCacheUtil.getInstance(rule.activity).savePage(url(20001), 1, CacheData(1, "<p>第一章</p>", 4), false, "星之海")
        }
        openFavorites()
        rule.waitForText("已缓存 1 页")
        menu("【原创】星之海", "检查更新")
        waitForToast("暂无更新")
        standIn.server.data.addPost(20001, 2001, "第二十八章 新篇")
        menu("【原创】星之海", "检查更新")
        rule.waitForText("有更新")
        menu("【原创】星之海", "清理缓存")
        waitForToast("缓存已清理")
        rule.waitUntil(5_000) { !rule.hasText("已缓存") }
        // Clearing removes the thread from the cache index as well as the label.
        assertTrue(LocalCacheUtil.getInstance(rule.activity).index.value.isEmpty())
    }

    @Test
    fun deleteAfterConfirmAndAFailedDeleteIsQueuedAndRetriedOnTheNextRefresh() {
        seed(fav(20001, "【原创】星之海", 1), fav(20002, "【翻译】月下的约定", 1))
        openFavorites()
        rule.waitForText("星之海")
        menu("【原创】星之海", "删除")
        rule.waitForText("确定删除")
        clickInDialog("删除")
        waitForToast("删除成功")
        // The forum list, the page and the store all lose 20001.
        assertFalse(forumHas(20001) || rule.hasText("星之海") || storedFavorites().any { it.url == url(20001) })

        RequestConfig.BASE_URL = "http://127.0.0.1:1"
        menu("【翻译】月下的约定", "删除")
        clickInDialog("删除")
        waitForToast("网络异常，删除失败")
        // The forum still holds 20002, yet its row is already gone locally.
        assertTrue(forumHas(20002) && !rule.hasText("月下的约定"))
        // The failed delete leaves exactly one tombstone entry queued for retry.
        assertEquals(1, runBlocking { TombstoneQueueUtil.getPendingEntries() }.size)
        RequestConfig.BASE_URL = standIn.server.baseUrl
        // The next refresh sends the queued delete to the restored forum.
        pull()
        rule.waitUntil(20_000) { !forumHas(20002) }
        // 夏日长廊 is in the forum's list, so seeing it shows the refreshed list has arrived.
        rule.waitForText("夏日长廊")
        // The tombstoned favorite is not merged back in.
        assertFalse(rule.hasText("月下的约定"))
    }

    @Test
    fun manageModeHidesSelectsAllAndDeletesTheSelection() {
        seed(fav(20001, "甲帖", 1), fav(20002, "乙帖", 1), fav(30001, "丙帖", 2))
        openFavorites()
        rule.waitForText("丙帖")
        rule.onNodeWithContentDescription("管理收藏").performClick()
        // In manage mode a tap selects the row and the title shows the count.
        click("乙帖")
        rule.waitForText("管理收藏 (1)")
        click("隐藏")
        rule.waitForText("已隐藏")
        rule.onNodeWithContentDescription("完成").performClick()
        // After 完成 the hidden row leaves the list.
        rule.waitUntil(5_000) { !rule.hasText("乙帖") }
        rule.onNodeWithContentDescription("管理收藏").performClick()
        click("全选")
        // Select-all counts 3 even though 乙帖 is hidden, so manage mode still includes it.
        rule.waitForText("管理收藏 (3)")
        click("删除")
        rule.waitForText("确定要删除这 3 项收藏吗？")
        clickInDialog("删除")
        waitForToast("已删除 3 项收藏")
        assertTrue(storedFavorites().isEmpty())
        // A batch delete removes all three from the forum too.
        assertFalse(forumHas(20001) || forumHas(20002) || forumHas(30001))
    }

    @Test
    fun aPullChecksForUpdatesAndFailuresAreListedAndRetriedFromTheMenu() {
        standIn.server.data.threads.remove(40003)
        openFavorites()
        pull()
        waitForToast("1 个更新失败，请点刷新图标重试", 30_000)
        rule.onNodeWithContentDescription("收藏操作").performClick()
        // Retrying from the menu fails again, because the thread is still gone.
        rule.onNodeWithText("1 个收藏更新失败，点此重试", substring = true).performClick()
        waitForToast("仍有 1 个收藏更新失败", 15_000)
        // The next pull finds this new post, marking 20001 with 有更新.
        standIn.server.data.addPost(20001, 2001, "第二十八章 新篇")
        pull()
        rule.waitForText("有更新", timeoutMillis = 30_000)
    }

    @Test
    fun mangaConfigDialogSavesAProfileAndChecksByTagOrBySearch() {
        seed(
            fav(30001, "【星屑汉化】花与星 第1话", 2), fav(30004, "【星屑汉化】夏日长廊 第1卷", 2),
            fav(30020, "【汉化】百合短篇 第20号", 2),
        )
        openFavorites()
        menu("【星屑汉化】花与星 第1话", "检查更新")
        // The first check of a manga opens its config dialog; confirming keeps the 标签页拉取 choice.
        rule.waitForText("标签页拉取")
        clickInDialog("确定")
        waitForToast("发现更新")
        // That choice is stored as this URL's profile, with strategy TAG.
        assertEquals(MangaUpdateCheckStrategy.TAG, runBlocking { MangaUpdateCheckUtil.getProfile(url(30001)) }?.strategy)

        menu("【星屑汉化】夏日长廊 第1卷", "检查更新")
        rule.waitForText("全局搜索")
        clickInDialog("全局搜索")
        rule.onNode(hasText("关键词") and hasSetTextAction()).performTextInput("夏日长廊")
        clickInDialog("确定")
        waitForToast("暂无更新")
        assertTrue(standIn.server.requests.any { it.startsWith("/search.php") && it.contains("srchtxt=") })

        menu("【汉化】百合短篇 第20号", "检查更新")
        // The third manga has no tag, and the dialog reports a search cooldown right after the
        // previous search.
        rule.waitForText("此漫画无标签")
        rule.waitForText("搜索冷却中")
    }

    @Test
    fun onboardingShowsOnceForALoggedInUser() {
        // Removes the flag the rule's prepare block set, so the onboarding is due again.
        runBlocking { GlobalData.dataStore!!.edit { it.remove(booleanPreferencesKey("onboarding_shown_favorite")) } }
        // The onboarding is for a logged-in user, so the test waits until the app knows the uid.
        rule.waitUntil(10_000) { GlobalData.currentUid.isNotBlank() }
        openFavorites()
        rule.waitForText("收藏管理小提示")
        click("下一步 (1/5)")
        click("跳过")
        rule.waitUntil(5_000) { !rule.hasText("收藏管理小提示") }
        rule.onNodeWithContentDescription("漫画").performClick()
        // Leaving the tab and coming back must not bring the onboarding back.
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.waitForIdle()
        assertFalse(rule.hasText("收藏管理小提示"))
    }
}
