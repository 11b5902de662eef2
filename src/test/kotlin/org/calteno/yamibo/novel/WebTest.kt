package org.calteno.yamibo.novel

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson2.JSON
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.module.YamiboWebViewClient
import org.calteno.yamibo.novel.ui.page.WEB_LOAD_TIMEOUT_MS
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.json.JSONObject
import coil.Coil
import coil.ImageLoader
import java.util.concurrent.Executors
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A WebView's request as the WebView hands it to its client. */
class FakeRequest(
    private val url: String,
    private val mainFrame: Boolean = false,
    private val headers: Map<String, String> = emptyMap(),
    private val method: String = "GET",
) : WebResourceRequest {
    /**
     * The Uri is parsed again on each call, and the redirect and gesture flags are fixed to false,
     * so only the URL, the main-frame flag, the headers and the method vary between test requests.
     */
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = method
    override fun getRequestHeaders() = headers
}

/** The WebViews on screen. */
fun webViewsIn(view: View): List<WebView> = when (view) {
    is WebView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { webViewsIn(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Polls for up to 10 s until the decor view holds a WebView; single() then throws if it holds more
 * than one, so a second attached WebView fails the test.
 */
fun AppRule.webViewOnScreen(): WebView {
    waitUntil(10_000) { webViewsIn(activity.window.decorView).isNotEmpty() }
    return webViewsIn(activity.window.decorView).single()
}

typealias AppRule = androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>

@RunWith(RobolectricTestRunner::class)
class WebBbsTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    private val base get() = standIn.server.baseUrl

    private fun openBbsTab(): WebView {
        rule.waitForText("第26号")
        rule.onNodeWithContentDescription("论坛").performClick()
        return rule.webViewOnScreen()
    }

    @Test
    fun bbsTabShowsForumStartPageAndBackGoesBackInThePageHistory() {
        val webView = openBbsTab()
        val shadow = shadowOf(webView)
        assertTrue(shadow.webViewClient is BBSGlobalWebViewClient)
        assertNotNull(shadow.downloadListener)
        assertEquals("$base/forum.php?mobile=2", shadow.lastLoadedUrl)

        // A link followed in the page; back returns to the start page, then leaves the tab.
        shadow.pushEntryToHistory("$base/forum.php?mobile=2")
        // With two entries pushed, the first back goes back inside the WebView (one goBack). The
        // shadow is then at its first entry, so the second back leaves the tab instead and the
        // count stays at 1.
        shadow.pushEntryToHistory("$base/forum.php?mod=forumdisplay&fid=30&mobile=2")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, shadow.goBackInvocations)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, shadow.goBackInvocations)
        rule.waitForText("第26号")
        // Leaving the tab takes its WebView out of the view tree rather than just hiding it.
        assertTrue(webViewsIn(rule.activity.window.decorView).isEmpty())

        // Coming back shows the same WebView, not loaded again.
        rule.onNodeWithContentDescription("论坛").performClick()
        // The identity check (===) shows the same instance is attached again, and its last loaded
        // URL is still the start page.
        assertTrue(rule.webViewOnScreen() === webView)
        assertEquals("$base/forum.php?mobile=2", shadow.lastLoadedUrl)
    }

    @Test
    fun forumPagesGetTheDarkCssInDarkModeImagesComeThroughTheCacheFailuresAnswerEmpty() {
        val webView = openBbsTab()
        val client = shadowOf(webView).webViewClient
        val page = "$base/forum.php?mod=viewthread&tid=20001&mobile=2"
        try {
            // Light mode: the WebView loads forum pages itself.
            assertNull(client.shouldInterceptRequest(webView, FakeRequest(page, mainFrame = true)))
            assertFalse(standIn.server.requests.any { it.contains("tid=20001") })

            // Dark mode: fetched from the forum, the dark CSS put in.
            GlobalData.isDarkMode.value = true
            val html = client.shouldInterceptRequest(webView, FakeRequest(page, mainFrame = true))!!
                .data.readBytes().toString(Charsets.UTF_8)
            assertTrue(html.contains("星之海"))
            assertTrue(html.contains("<style id=\"yamibo-theme\">") && html.contains("--dz-BG-body: #0d141d"))
            assertTrue(html.indexOf("yamibo-theme") < html.indexOf("</head>"))
            // A member's DIY space keeps its colours; a POST is never proxied.
            assertNull(client.shouldInterceptRequest(webView, FakeRequest("$base/home.php?mod=space&uid=2001", mainFrame = true)))
            assertNull(client.shouldInterceptRequest(webView, FakeRequest(page, mainFrame = true, method = "POST")))
            // Another site is left alone.
            assertNull(client.shouldInterceptRequest(webView, FakeRequest("https://example.org/", mainFrame = true)))
        } finally {
            // isDarkMode is global, so it is reset here even when an assertion above fails.
            GlobalData.isDarkMode.value = false
        }

        // A post image: through the image cache, so the second time the forum isn't asked. The
        // client runs on the WebView's request thread.
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Sets Coil's global loader to a new one built for the application context before any
        // image is intercepted.
        Coil.setImageLoader(ImageLoader(context))
        val image = "$base/data/attachment/forum/202501/02/100001_1.png"
        fun intercept(url: String, headers: Map<String, String> = emptyMap()): WebResourceResponse? {
            // Each call runs off the main thread on its own new single-thread executor. The rule's
            // waitUntil polls for up to 20 s until it is done, and then get() reads the answer.
            val answer = Executors.newSingleThreadExecutor().submit<WebResourceResponse?> {
                client.shouldInterceptRequest(webView, FakeRequest(url, headers = headers))
            }
            rule.waitUntil(20_000) { answer.isDone }
            return answer.get()
        }
        val first = intercept(image, mapOf("Accept" to "image/webp,image/*"))!!
        assertEquals("image/png", first.mimeType)
        val bytes = first.data.readBytes()
        assertArrayEquals(bytes, intercept(image)!!.data.readBytes())
        assertEquals(1, standIn.server.requests.count { it.endsWith("/100001_1.png") })

        // An image the forum can't give answers empty; avatars aren't post images.
        standIn.server.data.failImage("100001_2.png")
        // Replacing "_1.png" with "_2.png" gives 100001_2.png, the name just marked as failing.
        // The client answers with a non-null 404 and an empty body rather than null, so the
        // WebView does not fetch it itself.
        val blocked = intercept(image.replace("_1.png", "_2.png"))!!
        assertEquals(404, blocked.statusCode)
        assertEquals(0, blocked.data.readBytes().size)
        // The avatar gets null and is left to the WebView, while the forum's stylesheet is
        // answered by the client as text/css.
        assertNull(client.shouldInterceptRequest(webView, FakeRequest("$base/uc_server/avatar.php?uid=2001&size=small")))
        val css = client.shouldInterceptRequest(webView, FakeRequest("$base/template/default/style/common.css"))!!
        assertEquals("text/css", css.mimeType)
    }

    @Test
    fun linksStayOnTheForumOrGoToTheBrowserAndDownloadsGoToTheDownloadManager() {
        val webView = openBbsTab()
        val client = shadowOf(webView).webViewClient
        val app = shadowOf(rule.activity.application)

        // false keeps a forum link in the WebView and starts no activity. Another host returns
        // true and goes out as an ACTION_VIEW intent carrying the same URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, FakeRequest("$base/forum.php?mod=viewthread&tid=20001", mainFrame = true)))
        assertNull(app.nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, FakeRequest("https://example.org/page", mainFrame = true)))
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/page", intent.dataString)

        val file = "$base/forum.php?mod=attachment&aid=5"
        // Called on the UI thread, as the WebView would call it. The title expected below is the
        // filename from the Content-Disposition argument.
        rule.runOnUiThread {
            shadowOf(webView).downloadListener.onDownloadStart(file, "UA", "attachment; filename=\"ch1.zip\"", "application/zip", 10)
        }
        val manager = shadowOf(rule.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        // The test does not know the request's id, so it tries ids 0 to 9 and reads the first one
        // found; firstNotNullOf throws if there is none.
        val request = shadowOf((0L..9L).firstNotNullOf { manager.getRequest(it) })
        assertEquals(file, request.uri.toString())
        assertEquals("ch1.zip", request.title)
        // The download must carry the forum cookie yamibo_2132_auth in a Cookie header, and "开始下载"
        // must then show on screen.
        assertTrue(request.requestHeaders.any { it.first == "Cookie" && it.second.contains("yamibo_2132_auth=") })
        rule.waitForText("开始下载")
    }
}

@RunWith(RobolectricTestRunner::class)
class WebOtherPageTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    private val url get() = "${standIn.server.baseUrl}/forum.php?mod=viewthread&tid=40001&mobile=2"

    /** Opens [url] as OpenFavoriteByType opens a favorite of type "other". */
    private fun openOtherFavorite(): WebView {
        rule.waitForText("第26号")
        // Waits up to 10 s for the nav controller, then navigates to "OtherWebPage/" followed by
        // the URL encoded as UTF-8.
        rule.waitUntil(10_000) { rule.navController() != null }
        rule.runOnUiThread { rule.navController()!!.navigate("OtherWebPage/" + URLEncoder.encode(url, "utf-8")) }
        return rule.webViewOnScreen()
    }

    /**
     * Moves the compose test's main clock rather than real time, then lets pending work run, so
     * the load timeout fires without the test sleeping.
     */
    private fun advance(ms: Long) {
        rule.mainClock.advanceTimeBy(ms)
        rule.waitForIdle()
    }

    @Test
    fun otherFavoriteOpensOnItsUrlRetriesThenOffersRetryAndRecordsTheThread() {
        val webView = openOtherFavorite()
        val shadow = shadowOf(webView)
        assertEquals(url, shadow.lastLoadedUrl)
        assertTrue(shadow.webViewClient is YamiboWebViewClient)
        assertNotNull(shadow.downloadListener)

        // Nothing shows within the timeout: one reload; the second timeout gives up with "重试".
        advance(WEB_LOAD_TIMEOUT_MS + 100)
        // With T = WEB_LOAD_TIMEOUT_MS: at T+100 ms one reload has happened and no retry button is
        // shown; at 2T+200 ms the failure text is up.
        assertEquals(1, shadow.reloadInvocations)
        assertFalse(rule.hasText("重试"))
        advance(WEB_LOAD_TIMEOUT_MS + 100)
        rule.waitForText("页面加载失败")
        rule.onNodeWithText("重试").performClick()
        assertFalse(rule.hasText("页面加载失败"))

        // The page shows: the thread goes into the history with what the page names.
        val client = shadow.webViewClient
        rule.runOnUiThread { client.onPageCommitVisible(webView, url) }
        val info = JSONObject().put("title", "今天的茶话会").put("author", "茶话会").put("section", "百合综合讨论区")
        // The page info is passed the way evaluateJavascript hands back a string, JSON-encoded:
        // toJSONString wraps the object's text in quotes and escapes it.
        rule.runOnUiThread { shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSON.toJSONString(info.toString())) }
        // Each poll reads the history flow's first value inside runBlocking. It passes once an
        // entry has this URL and the section the page named.
        rule.waitUntil(5_000) { runBlocking { HistoryUtil.historyFlow.first() }.any { it.url == url && it.section == "百合综合讨论区" } }
        advance(2 * WEB_LOAD_TIMEOUT_MS)
        assertFalse(rule.hasText("页面加载失败"))

        // An HTTP error of the page: "重试" at once; back leaves the page and the WebView goes back to the pool.
        val answer = WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null)
        // A 502 on the main frame brings up the failure text at once, with no clock advanced.
        rule.runOnUiThread { client.onReceivedHttpError(webView, FakeRequest(url, mainFrame = true), answer) }
        rule.waitForText("页面加载失败")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("第26号")
        // The test sees the WebView cleared on its way back to the pool through about:blank as its
        // last loaded URL.
        assertEquals("about:blank", shadow.lastLoadedUrl)
    }
}
