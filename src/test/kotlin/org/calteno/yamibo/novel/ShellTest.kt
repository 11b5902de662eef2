/*
 * Tests the app shell: the manga home screen with its board threads, the bottom bar switching
 * between the Compose pages and the forum WebView, and the startup tasks. ShellTest uses a plain
 * StandInRule. ShellStartTaskTest's setup block runs before the app launches and gives each
 * startup task something to act on: a newer release on the server, auto sign-in turned on, a forum
 * link on the clipboard and a reset sign-in quota. The top-level helpers write a boolean DataStore
 * setting, collect WebViews by walking the view tree, and set the clipboard.
 */
package org.calteno.yamibo.novel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.AutoSignManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * runBlocking waits for the edit, so the value is stored before the app reads its settings.
 */
private fun setting(name: String, value: Boolean) = runBlocking {
    ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it[booleanPreferencesKey(name)] = value }
}

/** The WebViews in the activity's window. */
fun android.app.Activity.webViews(): List<WebView> {
    // A depth-first walk: a WebView is returned without searching its children, and any other
    // non-ViewGroup view gives an empty list.
    fun walk(v: View): List<WebView> = if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } }.orEmpty()
    return walk(window.decorView)
}

/**
 * The plain-text clip replaces the current primary clip, so each call sets what the next resume
 * sees.
 */
private fun copyToClipboard(text: String) {
    val context = ApplicationProvider.getApplicationContext<Context>()
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
}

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
        // Before any scrolling, no page-2 request for fid=30 has been made, so the later one comes
        // from scrolling near the end.
        assertTrue(standIn.server.requests.none { it.contains("fid=30") && it.contains("page=2") })
        rule.onNode(hasScrollAction()).performScrollToIndex(19)
        rule.waitUntil(10_000) { standIn.server.requests.any { it.contains("fid=30") && it.contains("page=2") } }
        rule.waitUntil(10_000) {
            // performScrollToNode throws while the thread is not yet in the list, and runCatching
            // turns each throw into another poll.
            runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText("求一部漫画的名字", substring = true)) }.isSuccess
        }
    }

    @Test
    fun bottomBarSwitchesBetweenTheTopLevelPages() {
        rule.waitForText("第26号")
        rule.onNodeWithContentDescription("论坛").performClick()
        // The forum tab holds exactly one WebView; singleOrNull fails the wait if there is none or
        // more than one.
        rule.waitUntil(5_000) { rule.activity.webViews().singleOrNull()?.isAttachedToWindow == true }
        assertTrue(shadowOf(rule.activity.webViews().single()).lastLoadedUrl!!.endsWith("/forum.php?mobile=2"))
        assertFalse(rule.hasText("第26号"))
        rule.onNodeWithContentDescription("漫画").performClick()
        rule.waitForText("第26号")
        // Switching back removes the WebView from the window, so the walk finds none.
        assertTrue(rule.activity.webViews().isEmpty())
    }

    @Test
    fun noUpdateDialogWithoutANewerRelease() {
        // Waiting for the release request first ensures the missing dialog is checked after the
        // update check ran.
        rule.waitUntil(10_000) { standIn.server.requests.any { it.contains("/releases") } }
        rule.waitForText("第26号")
        assertFalse(rule.hasText("发现新版本"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ShellStartTaskTest {
    @get:Rule(order = 0)
    val standIn = StandInRule {
        server.data.publishNewerRelease()
        setting("auto_sign_in", true)
        copyToClipboard("看看这个 ${server.baseUrl}/forum.php?mod=viewthread&tid=30001&extra=page%3D1 好看")
        AutoSignManager.resetQuota()
    }

    @get:Rule(order = 1)
    val rule = appRule()

    @Test
    fun updateDialogAccountSyncSignInOnceAndClipboardHint() {
        // A newer release: the update dialog at start.
        rule.waitForText("发现新版本 v1.6.24")
        rule.onNodeWithText("以后再说").performClick()

        // Account sync: the uid of the logged-in cookie; the daily sign-in once, with its toast.
        rule.waitUntil(10_000) { GlobalData.currentUid == "1001" }
        // The server records each sign-in date, so today's date there shows the sign-in reached
        // it.
        rule.waitUntil(15_000) { standIn.server.data.signedDates.contains(standIn.server.data.today()) }
        rule.waitForText("签到成功")

        // The copied post link is offered; ignoring it hides the hint.
        val hint = "检测到剪贴板中的帖子链接"
        rule.waitForText(hint)
        rule.onNodeWithText("忽略").performClick()
        assertFalse(rule.hasText(hint))

        // Resume: the sync runs again and nothing is signed twice; the same link isn't offered again.
        resume()
        assertFalse(rule.hasText(hint))
        // Exactly one sign request over the start and the resume: a second sign-in would raise the
        // count.
        assertEquals(1, standIn.server.requests.count { it.contains("sign=") })

        // Another post link is offered on resume; a link off the forum raises nothing.
        copyToClipboard("${standIn.server.baseUrl}/forum.php?mod=redirect&goto=findpost&pid=100001")
        resume()
        rule.waitForText(hint)
        // "Open" shows the post in the forum tab.
        rule.onNodeWithText("打开").performClick()
        rule.waitUntil(5_000) {
            rule.activity.webViews().singleOrNull()?.let { shadowOf(it).lastLoadedUrl }?.contains("goto=findpost&pid=100001") == true
        }
        assertTrue(rule.activity.webViews().single().isAttachedToWindow)
        // A link on a different host must not raise the hint.
        copyToClipboard("https://example.org/forum.php?mod=viewthread&tid=1")
        resume()
        assertFalse(rule.hasText(hint))
    }

    /**
     * Stepping the scenario to STARTED and then RESUMED runs the app's resume work again. The loop
     * sleeps 10 times for 100 ms and advances the Compose main clock by the same step each time,
     * so background work and Compose timers both move on before the final idle.
     */
    private fun resume() {
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        repeat(10) {
            Thread.sleep(100)
            rule.mainClock.advanceTimeBy(100)
        }
        rule.waitForIdle()
    }
}
