package org.calteno.yamibo.novel

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    @Test
    fun startsOnMangaHomeWithBoardThreadsAndLoadsMoreNearTheEnd() {
        rule.waitForText("第26号")
        rule.onNodeWithContentDescription("漫画").assertExists()
        assertTrue(standIn.server.requests.none { it.contains("fid=30") && it.contains("page=2") })
        rule.onNode(hasScrollAction()).performScrollToIndex(19)
        rule.waitUntil(10_000) { standIn.server.requests.any { it.contains("fid=30") && it.contains("page=2") } }
        rule.waitUntil(10_000) {
            runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText("求一部漫画的名字", substring = true)) }.isSuccess
        }
    }
}
