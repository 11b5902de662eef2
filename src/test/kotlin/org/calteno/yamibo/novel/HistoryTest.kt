package org.calteno.yamibo.novel

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    /**
     * Taken once per test; the day headers and calendar dates are computed from it.
     */
    private val today = LocalDate.now()
    private fun thread(tid: Int, page: Int = 1) = "${standIn.server.baseUrl}/forum.php?mod=viewthread&tid=$tid&page=$page"
    private fun date(day: LocalDate) = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(day)
    /**
     * Noon in the system zone keeps each timestamp well inside its calendar day.
     */
    private fun noonOf(daysAgo: Long) =
        today.minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Reading a post, as the reader, manga and web pages record it. */
    private fun read(url: String, title: String) = runBlocking { HistoryUtil.addOrUpdateHistory(url, title, "作者", "文學區") }

    /** History left by earlier days' reading (title to days ago), oldest last. */
    private fun readEarlier(vararg entries: Pair<String, Long>) = runBlocking {
        // Uses tids from 900 up, clear of the tids tests pass to read().
        val json = JSONArray(entries.mapIndexed { i, (title, daysAgo) ->
            JSONObject().put("url", thread(900 + i)).put("title", title).put("author", "").put("section", "")
                .put("timestamp", noonOf(daysAgo))
        })
        // Replaces the whole stored history, so call it before read(), which adds on top.
        GlobalData.dataStore!!.edit { it[stringPreferencesKey("browse_history")] = json.toString() }
    }

    private fun stored() = runBlocking { HistoryUtil.historyFlow.first() }

    private fun openHistory() {
        // The exact "我的" tab label must be composed before its item is clicked by description.
        rule.waitUntil(10_000) { rule.hasText("我的", substring = false) }
        rule.onNodeWithContentDescription("我的").performClick()
        rule.waitForIdle()
        rule.onNodeWithContentDescription("浏览历史").performClick()
        rule.waitForText("浏览历史")
    }

    /**
     * Exact matching keeps "今天" from also matching "今天的帖子" rows.
     */
    private fun top(text: String) = rule.onNodeWithText(text, substring = false).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun entriesReadShowGroupedByDayNewestFirstUnderStickyHeaders() {
        // Twelve entries from yesterday make the list long enough to scroll past today's group.
        readEarlier(*Array(12) { "昨天的帖子$it" to 1L }, "三天前的帖子" to 3L)
        read(thread(1), "先读的帖子")
        read(thread(2), "后读的帖子")
        openHistory()
        rule.waitForText("后读的帖子")
        // Tops in this order must already be ascending: header, newest, older, next header, next
        // entry.
        val order = listOf("今天", "后读的帖子", "先读的帖子", "昨天", "昨天的帖子0").map(::top)
        assertEquals(order.sorted(), order)
        // Scrolled down to yesterday's last entry, yesterday's header stays on top of the list.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("昨天的帖子11"))
        rule.waitForIdle()
        // Today's header and yesterday's first row have scrolled out of the composed list.
        assertFalse(rule.hasText("今天", substring = false))
        assertFalse(rule.hasText("昨天的帖子0", substring = false))
        assertTrue(top("昨天") < top("昨天的帖子11"))
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("三天前的帖子"))
        rule.waitForIdle()
        // Days older than yesterday use a yyyy-MM-dd header.
        assertTrue(top(date(today.minusDays(3))) < top("三天前的帖子"))
    }

    @Test
    fun tappingAnEntryOpensMineHistoryPostPageOnItsPostWithTheHistoryDimmedBehindAndBackReturns() {
        read(thread(20001), "打开的帖子")
        openHistory()
        rule.waitForText("打开的帖子")
        // Halfway through the transition the history page is still there, dimmed, under the post.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("打开的帖子").performClick()
        // 150 ms in, the route has already switched while the history text is still composed.
        rule.mainClock.advanceTimeBy(150)
        assertTrue(rule.navController()!!.currentDestination!!.route!!.startsWith("MineHistoryPostPage"))
        assertTrue(rule.hasText("浏览历史"))
        rule.mainClock.autoAdvance = true
        // The post's WebView loaded exactly the entry's URL.
        assertEquals(thread(20001), org.robolectric.Shadows.shadowOf(rule.webViewOnScreen()).lastLoadedUrl)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Waits for webViewsIn to find no WebView under the decor view before checking the route.
        rule.waitUntil(10_000) { webViewsIn(rule.activity.window.decorView).isEmpty() }
        assertEquals("HistoryPage", rule.navController()!!.currentDestination!!.route)
        assertTrue(rule.hasText("打开的帖子"))
    }

    @Test
    fun readingAnotherPageOfAThreadMovesItsOneEntryToTheTop() {
        read(thread(7), "第一帖")
        read(thread(8), "第二帖")
        // Page 3 of thread 7 replaces its entry, now with the page-3 URL, and moves it above
        // thread 8.
        read(thread(7, page = 3), "第一帖")
        assertEquals(listOf(thread(7, page = 3), thread(8)), stored().map { it.url })
        openHistory()
        rule.waitForText("第二帖")
        assertTrue(top("第一帖") < top("第二帖"))
    }

    @Test
    fun deletesOneEntryFromItsRow() {
        read(thread(1), "留下的帖子")
        read(thread(2), "删掉的帖子")
        openHistory()
        rule.waitForText("删掉的帖子")
        // Index 0 is the top row, 删掉的帖子, since it was read last.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.waitUntil(5_000) { !rule.hasText("删掉的帖子") }
        assertTrue(rule.hasText("留下的帖子"))
        assertEquals(listOf(thread(1)), stored().map { it.url })
    }

    @Test
    fun manageModeDeletesTheSelectionThenSelectAllEmptiesTheList() {
        read(thread(1), "帖子甲")
        read(thread(2), "帖子乙")
        read(thread(3), "帖子丙")
        openHistory()
        rule.waitForText("帖子丙")
        rule.onNodeWithContentDescription("管理").performClick()
        rule.waitForText("全选")
        // In manage mode a tap selects the row instead of opening it.
        rule.onNodeWithText("帖子乙").performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitUntil(5_000) { !rule.hasText("帖子乙") }
        // The rest stays newest first: thread 3, then thread 1.
        assertEquals(listOf(thread(3), thread(1)), stored().map { it.url })
        // The list changes when the store does; manage mode ends just after the delete returns.
        rule.waitUntil(5_000) { !rule.hasText("全选") }

        rule.onNodeWithContentDescription("管理").performClick()
        rule.onNodeWithText("全选").performClick()
        // After select-all the button turns into 取消全选.
        rule.waitForText("取消全选")
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("暂无浏览记录")
        assertTrue(stored().isEmpty())
    }

    @Test
    fun clearAllAsksFirstThenEmptiesTheList() {
        read(thread(1), "帖子一")
        read(thread(2), "帖子二")
        openHistory()
        rule.waitForText("帖子二")
        rule.onNodeWithContentDescription("清空").performClick()
        rule.waitForText("清空浏览历史")
        // Cancel must leave both entries in place.
        rule.onNodeWithText("取消").performClick()
        rule.waitForIdle()
        assertEquals(2, stored().size)
        assertTrue(rule.hasText("帖子一"))

        rule.onNodeWithContentDescription("清空").performClick()
        rule.waitForText("清空浏览历史")
        // Exact match hits the dialog's 清空 button, not its "清空浏览历史" title.
        rule.onNodeWithText("清空", substring = false).performClick()
        rule.waitForText("暂无浏览记录")
        assertTrue(stored().isEmpty())
    }

    /** Steps the calendar to the month of [day]. */
    private fun showMonth(day: LocalDate) {
        // At most three steps; if the month is still not shown, the caller's click on the day
        // fails.
        repeat(3) {
            val month = Regex("(\\d+)年(\\d+)月")
            val title = rule.onNode(SemanticsMatcher("month title") { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.any { month.matches(it.text) } == true
            }).fetchSemanticsNode()
            // Reads year and month from the title; the 1st of that month is compared with day to
            // pick the arrow.
            val (y, m) = month.find(title.config[SemanticsProperties.Text].joinToString())!!.destructured
            val shown = LocalDate.of(y.toInt(), m.toInt(), 1)
            if (shown.year == day.year && shown.month == day.month) return
            rule.onNodeWithContentDescription(if (shown < day) "下个月" else "上个月").performClick()
            rule.waitForIdle()
        }
    }

    private fun pickDay(day: LocalDate, count: Int) {
        showMonth(day)
        // A day cell's description holds its date and count, so this finds the day and checks its
        // count at once.
        rule.onNodeWithContentDescription("${date(day)} 浏览 $count 条").performClick()
    }

    @Test
    fun calendarShowsReadingPerDayAndFiltersByDayOrRangeUntilTheChipIsTapped() {
        readEarlier("两天前的帖子" to 2L, "五天前的帖子" to 5L)
        read(thread(1), "今天的帖子一")
        read(thread(2), "今天的帖子二")
        openHistory()
        rule.waitForText("今天的帖子二")

        rule.onNodeWithContentDescription("按日期筛选").performClick()
        showMonth(today)
        rule.onNodeWithContentDescription("${date(today)} 浏览 2 条").assertExists()
        // A day with nothing read still gets a cell, showing 0.
        rule.onNodeWithContentDescription("${date(today.minusDays(1))} 浏览 0 条").assertExists()
        pickDay(today.minusDays(2), 1)
        rule.onNodeWithText("确定").performClick()
        rule.waitUntil(5_000) { !rule.hasText("今天的帖子二") }
        assertTrue(rule.hasText("两天前的帖子"))
        // A single-day filter shows that date as a chip.
        assertTrue(rule.hasText(date(today.minusDays(2)), substring = false))

        rule.onNodeWithContentDescription("按日期筛选").performClick()
        pickDay(today.minusDays(5), 1)
        // Two picks make a range from five to two days ago, and the chip shows both ends.
        pickDay(today.minusDays(2), 1)
        rule.onNodeWithText("确定").performClick()
        val range = "${date(today.minusDays(5))} - ${date(today.minusDays(2))}"
        rule.waitForText(range)
        rule.waitForText("五天前的帖子")
        assertTrue(rule.hasText("两天前的帖子"))
        assertFalse(rule.hasText("今天的帖子"))

        // Tapping the chip clears the filter.
        rule.onNodeWithText(range).performClick()
        rule.waitUntil(5_000) { !rule.hasText(range) }
        // Fails unless today's entry is back in the list.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("今天的帖子二"))
    }
}
