package org.calteno.yamibo.novel

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson2.JSON
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.MangaSettings
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.repository.DirectoryRepository
import org.calteno.yamibo.novel.ui.page.MangaWebViewClient
import org.calteno.yamibo.novel.ui.page.NativeMangaJSInterface
import org.calteno.yamibo.novel.ui.page.READ_PAGE_HTML_JS
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.stub.ForumStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

    private val base get() = standIn.server.baseUrl
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private fun thread(tid: Int) = "$base/forum.php?mod=viewthread&tid=$tid"

    /** The app's NavController. */
    private fun navController(): NavController {
        rule.waitUntil(10_000) { findNavController() != null }
        return findNavController()!!
    }

    private fun findNavController(): NavController? {
        val registry = rule.activity.lifecycle as LifecycleRegistry
        val map = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry)
        return (map as Iterable<*>).map { (it as Map.Entry<*, *>).key!! }.firstNotNullOfOrNull { observer ->
            observer.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(observer) as? NavController }
        }
    }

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

    private fun imageOf(tid: Int, index: Int) = standIn.server.data.threads[tid]!!.images[index]

    private fun directoryOf(tid: String) = runBlocking { DirectoryRepository.getInstance(context).findDirectoryByTid(tid) }

    @Test
    fun readerPrefetchesTheNextImagesAndAFailedImageOffersRetryThatReloadsIt() {
        val failing = imageOf(30026, 0)
        standIn.server.data.failImage(failing.substringAfterLast('/'))
        openFromHome("第26号")
        // The next images are fetched ahead of being shown.
        waitFor { standIn.server.requests.any { it.endsWith(imageOf(30026, 2)) } }

        // The first image fails, is retried three times, then offers a retry that loads it again.
        waitFor { rule.hasText("图片加载失败，点击重试") }
        val asked = standIn.server.requests.count { it.endsWith(failing) }
        standIn.server.data.failedImages.clear()
        rule.onNodeWithText("图片加载失败，点击重试").performClick()
        waitFor { !rule.hasText("图片加载失败") && standIn.server.requests.count { it.endsWith(failing) } > asked }
    }

    @Test
    fun eachChapterReadGoesIntoTheHistory() {
        openFromHome("第26号")
        waitFor {
            runBlocking { HistoryUtil.historyFlow.first() }.any { it.url.contains("tid=30026") && it.section == "漫画" }
        }
    }
}
