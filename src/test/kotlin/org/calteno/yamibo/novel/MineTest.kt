package org.calteno.yamibo.novel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager
import org.calteno.yamibo.novel.util.history.HistoryUtil
import org.calteno.yamibo.novel.util.reader.CacheData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings as the switches store them (each one changed from its default). */
private val storedSettings = mapOf(
    "auto_sign_in" to true, "auto_version_update" to false, "auto_clear_cache" to true, "dark_mode" to true,
    "dns_optimization" to true, "language_mode" to "zh-hant", "forum_blocklist_enabled" to "false",
)

/** The process's settings back to their defaults, so the next test's start isn't changed by them. */
private fun resetSettings() {
    GlobalData.isAutoSignInEnabled.value = false
    GlobalData.isAutoVersionUpdateEnabled.value = true
    GlobalData.isAutoClearCacheEnabled.value = false
    GlobalData.isDarkMode.value = false
    GlobalData.isDnsOptimizationEnabled.value = false
    GlobalData.isCustomDnsEnabled.value = false
    GlobalData.customDnsUrl.value = ""
    GlobalData.languageMode.value = "zh-hans"
}

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule(order = 0)
    val standIn = StandInRule {
        // Blocked earlier: a thread and a post (the forum's own blacklist holds user 2005 路人乙, read at this start
        // as in a new process, though an earlier test's start read it less than a minute ago).
        ForumBlocklistManager.lastRemoteSyncAt = 0L
        runBlocking {
            GlobalData.dataStore!!.edit {
                it[stringPreferencesKey("forum_blocklist_items")] =
                    """[{"type":"thread","id":"20001","title":"屏蔽的主题","authorUid":"1002","authorName":"甲"},""" +
                    """{"type":"post","id":"100005","title":"屏蔽的楼层","authorUid":"","authorName":""}]"""
            }
        }
    }

    @get:Rule(order = 1)
    val rule = appRule()

    private val toasts = CopyOnWriteArrayList<String>()
    private val toastWatch = CoroutineScope(Dispatchers.IO).launch { YamiboToast.events.collect { toasts += it.message } }

    @After
    fun tearDown() {
        toastWatch.cancel()
        resetSettings()
    }

    private fun waitForToast(text: String) = rule.waitUntil(15_000) { rule.waitForIdle(); toasts.any { text in it } }

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private fun prefs() = runBlocking { GlobalData.dataStore!!.data.first() }

    private fun openSettings() {
        rule.waitForText("第26号")
        rule.onNodeWithContentDescription("我的").performClick()
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForText("自动签到")
    }

    private fun sizeLabel() = rule.onAllNodesWithText("清理缓存（", substring = true).fetchSemanticsNodes()
        .firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }

    /** Clicks [text], scrolled into view when it is in the settings dialog's list. */
    private fun click(text: String) {
        val node = rule.onNodeWithText(text)
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    @Test
    fun mineTabShowsTheUsersForumPageAndOpensTheSettingsDialog() {
        rule.waitForText("第26号")
        rule.onNodeWithContentDescription("我的").performClick()
        val webView = rule.webViewOnScreen()
        val url = "${standIn.server.baseUrl}/home.php?mod=space&do=profile&mycenter=1&mobile=2"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(runBlocking { YamiboRetrofit.getText(url) }.contains("<h2 class=\"mt\" id=\"profile_username\">tester</h2>"))

        rule.onNodeWithContentDescription("设置").performClick()
        listOf("自动签到", "自动版本更新", "自动清理缓存", "每 7 天清理一次", "暗黑模式", "网络优化", "屏蔽帖子", "繁體中文", "备份", "黑名单", "更新", "反馈")
            .forEach { assertTrue(it, rule.hasText(it)) }
        click("关闭")
        rule.waitUntil(10_000) { !rule.hasText("自动签到") }
    }

    @Test
    fun eachToggleChangesItsSettingAndAppliesItsEffect() {
        openSettings()
        val webView = rule.webViewOnScreen()
        fun toggle(index: Int) = rule.onAllNodes(isToggleable())[index].performScrollTo().performClick()
        // Auto sign-in on: signs in at once.
        toggle(0)
        rule.waitUntil(10_000) { standIn.server.requests.any { it.startsWith("/plugin.php?id=yamibo_sign") && it.contains("&sign=") } }
        // Auto version update off (on by default).
        toggle(1)
        // Auto clear cache on: the caches are cleared at once and the time noted.
        runBlocking { LocalCacheUtil.getInstance(context).savePage("${standIn.server.baseUrl}/x", 1, CacheData(1, "<p>页</p>", 1), false, "书") }
        toggle(2)
        rule.waitUntil(10_000) { prefs()[longPreferencesKey("auto_clear_cache_last")] != null }
        assertTrue(LocalCacheUtil.getInstance(context).index.value.isEmpty())
        // Dark mode: the app's theme and the page's theme script.
        toggle(3)
        assertEquals(PageJsScripts.getThemeSetJs(true, 0, 0), shadowOf(webView).lastEvaluatedJavascript)
        // Network optimisation: DNS over HTTPS at the custom DNS URL (the stand-in's) only when on.
        GlobalData.isCustomDnsEnabled.value = true
        GlobalData.customDnsUrl.value = standIn.server.baseUrl + "/dns-query"
        runCatching { YamiboRetrofit.client.dns.lookup("forum.test") }
        assertFalse(standIn.server.requests.any { it.startsWith("/dns-query") })
        toggle(4)
        assertEquals("127.0.0.1", YamiboRetrofit.client.dns.lookup("forum.test").first().hostAddress)
        assertTrue(standIn.server.requests.any { it.startsWith("/dns-query?dns=") })
        // Block posts off.
        toggle(5)
        assertFalse(ForumBlocklistManager.enabled.value)
        // Traditional Chinese: the app's strings and the forum's language cookie.
        toggle(6)
        rule.waitForText("設定")
        assertTrue(CookieManager.getInstance().getCookie(standIn.server.baseUrl).contains("yamibo_2132_language=zh-hant"))

        // Each is stored (MineRestartTest starts the app with these).
        rule.waitUntil(10_000) { prefs().asMap().mapKeys { it.key.name }.filterKeys { it in storedSettings } == storedSettings }
    }

    @Test
    fun blocklistDialogListsFiltersOpensRemovesAndClears() {
        openSettings()
        click("黑名单")
        rule.waitForText("路人乙")
        listOf("屏蔽的主题", "屏蔽的楼层", "甲（UID 1002）").forEach { assertTrue(it, rule.hasText(it)) }
        // The type tabs and the search.
        rule.onAllNodesWithText("用户", substring = false)[0].performClick()
        rule.waitUntil(10_000) { !rule.hasText("屏蔽的主题") }
        assertTrue(rule.hasText("路人乙"))
        rule.onNodeWithText("全部").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("楼层")
        rule.waitUntil(10_000) { !rule.hasText("路人乙") }
        assertTrue(rule.hasText("屏蔽的楼层") && !rule.hasText("屏蔽的主题"))
        rule.onNodeWithContentDescription("清空搜索").performClick()
        // Remove the thread.
        rule.waitForText("屏蔽的主题")
        // The dialog's list is short on the test screen: the rows are tapped through their click actions.
        rule.onAllNodesWithText("移除")[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { !rule.hasText("屏蔽的主题") }
        assertFalse(prefs()[stringPreferencesKey("forum_blocklist_items")]!!.contains("20001"))
        // Open the post in the page.
        rule.onNodeWithText("屏蔽的楼层").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { !rule.hasText("屏蔽记录") }
        assertEquals(
            "${standIn.server.baseUrl}/forum.php?mod=redirect&goto=findpost&pid=100005&mobile=2",
            shadowOf(rule.webViewOnScreen()).lastLoadedUrl
        )
        // Clear all: the forum's blacklist loses the user too.
        rule.onNodeWithContentDescription("设置").performClick()
        click("黑名单")
        rule.waitForText("路人乙")
        rule.onNodeWithText("清空").performClick()
        rule.waitForText("暂无屏蔽项")
        rule.waitUntil(10_000) { synchronized(standIn.server.data) { standIn.server.data.blacklist.isEmpty() } }
    }

    @Test
    fun exportWritesAZipAndImportRestoresItAfterConfirmOrReportsAFileThatIsNoBackup() {
        runBlocking { HistoryUtil.addOrUpdateHistory("${standIn.server.baseUrl}/forum.php?mod=viewthread&tid=20001", "读过的帖子", "甲", "文學區") }
        openSettings()
        val activity = shadowOf(rule.activity)
        // Export: the document picker, then the zip written to the file it gave.
        click("备份")
        rule.onNodeWithText("导出备份").performClick()
        val create = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE)!!.endsWith(".zip"))
        val out = ByteArrayOutputStream()
        val exportUri = Uri.parse("content://documents/backup.zip")
        shadowOf(context.contentResolver).registerOutputStream(exportUri, out)
        activity.receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(exportUri))
        waitForToast("备份已导出")
        val names = ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
        assertTrue(names.containsAll(listOf("backup.json", "preferences.json")))

        // Import after the history was cleared: confirm, restored, restart offered.
        runBlocking { HistoryUtil.clearHistory() }
        fun pick(bytes: ByteArray, name: String) {
            click("备份")
            rule.onNodeWithText("导入备份").performClick()
            val open = activity.nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
            val uri = Uri.parse("content://documents/$name")
            shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
            activity.receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(uri))
            rule.waitForText("导入将覆盖")
            rule.onNodeWithText("确定").performClick()
        }
        pick(out.toByteArray(), "backup.zip")
        rule.waitForText("备份已恢复，需要重启应用生效。")
        assertTrue(rule.hasText("立即重启"))
        assertEquals("读过的帖子", runBlocking { HistoryUtil.historyFlow.first() }.single().title)
        rule.onNodeWithText("取消").performClick()

        pick("not a zip".toByteArray(), "notes.txt")
        waitForToast("操作失败：不是有效的备份文件")
    }

    @Test
    fun clearCacheShowsTheSizeClearsAfterConfirmAndShowsZero() {
        runBlocking { LocalCacheUtil.getInstance(context).savePage("${standIn.server.baseUrl}/x", 1, CacheData(1, "x".repeat(2048), 1), false, "书") }
        // Coil's default disk cache is one per process, in the folder of the test that made it first: this test's has its own.
        val cache = DiskCache.Builder().directory(context.cacheDir.resolve("image_cache")).build()
        // Under the test rule a coroutine goes on in the thread that resumes it: a size set from the background thread
        // while the dialog's window composes its first frame can be missed by it, so the size is measured once it shows.
        val shown = CountDownLatch(1)
        val measured = object : DiskCache by cache {
            override val size: Long get() = shown.await(10, TimeUnit.SECONDS).let { cache.size }
        }
        Coil.setImageLoader(ImageLoader.Builder(context).diskCache(measured).build())
        cache.openEditor("image")!!.apply {
            cache.fileSystem.write(metadata) {}
            cache.fileSystem.write(data) { write(ByteArray(1024)) }
            commit()
        }
        openSettings()
        shown.countDown()
        // At least the two files' size (images the start page loads meanwhile add to it).
        val sized = Regex("清理缓存（(([3-9]|[1-9][0-9]+)\\.[0-9] KB|[0-9.]+ [MG]B)）")
        rule.waitUntil(10_000) { sizeLabel()?.let(sized::matches) == true }
        click(sizeLabel()!!)
        rule.waitForText("确定要清理小说页面和漫画图片缓存吗")
        rule.onNodeWithText("确定").performClick()
        rule.waitForText("清理缓存（0 B）")
        assertTrue(LocalCacheUtil.getInstance(context).index.value.isEmpty())
    }

    @Test
    fun checkUpdateShowsCheckingThenNoUpdateOrTheUpdateDialogOrTheFailure() {
        openSettings()
        click("更新")
        waitForToast("正在检查更新…")
        waitForToast("未发现新版本，当前安装版本：v1.6.23")

        synchronized(standIn.server.data) { standIn.server.data.publishNewerRelease() }
        rule.onNodeWithContentDescription("设置").performClick()
        click("更新")
        rule.waitForText("发现新版本 v1.6.24")
        rule.onNodeWithText("以后再说").performClick()

        RequestConfig.APP_UPDATE_URL = standIn.server.baseUrl + "/no-such-page"
        rule.onNodeWithContentDescription("设置").performClick()
        click("更新")
        waitForToast("操作失败：")
    }

    @Test
    fun feedbackStartsTheBrowserOnTheIssuePage() {
        openSettings()
        click("反馈")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://github.com/example-user/example-reader/issues/new", intent.dataString)
        assertFalse(rule.hasText("自动签到"))
    }
}

/** A start of the app with the settings the switches stored: each is read back and applied. */
@RunWith(RobolectricTestRunner::class)
class MineRestartTest {
    @get:Rule(order = 0)
    val standIn = StandInRule {
        runBlocking {
            GlobalData.dataStore!!.edit { prefs ->
                storedSettings.forEach { (name, value) ->
                    when (value) {
                        is Boolean -> prefs[booleanPreferencesKey(name)] = value
                        else -> prefs[stringPreferencesKey(name)] = value.toString()
                    }
                }
            }
        }
    }

    @get:Rule(order = 1)
    val rule = appRule()

    @After
    fun tearDown() = resetSettings()

    @Test
    fun theSettingsStoredByTheSwitchesAreRestoredAtTheStart() {
        rule.waitUntil(10_000) { GlobalData.isAppInitialized && !ForumBlocklistManager.enabled.value }
        assertTrue(GlobalData.isAutoSignInEnabled.value)
        assertFalse(GlobalData.isAutoVersionUpdateEnabled.value)
        assertTrue(GlobalData.isAutoClearCacheEnabled.value)
        assertTrue(GlobalData.isDarkMode.value)
        assertTrue(GlobalData.isDnsOptimizationEnabled.value)
        assertEquals("zh-hant", GlobalData.languageMode.value)
        assertTrue(CookieManager.getInstance().getCookie(standIn.server.baseUrl).contains("yamibo_2132_language=zh-hant"))
        // Auto clear: cleared at the start (never before).
        rule.waitUntil(10_000) { runBlocking { GlobalData.dataStore!!.data.first() }[longPreferencesKey("auto_clear_cache_last")] != null }
        rule.onNodeWithContentDescription("我的").performClick()
        rule.onNodeWithContentDescription("設定").performClick()
        rule.waitForText("使用繁體，修改論壇預設語言")
        assertFalse(standIn.server.requests.any { it.startsWith("/repos/") })
    }
}
