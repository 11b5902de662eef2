/*
 * Holds the shared update-check plumbing. check marks a URL as in progress in a StateFlow and maps
 * errors to FAILURE. page and search fetch forum HTML and turn the forum's message page into an
 * IOException, while lastPageAndPost and threadsOf read the results. A cooldown spaces out forum
 * searches, and ProfileStore keeps each check type's records as one JSON list in DataStore.
 */
package org.calteno.yamibo.novel.util.updateCheck

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alibaba.fastjson2.JSON
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * 更新检查的公共部分：正在检查的 URL、论坛页面的读取与解析、论坛搜索的冷却。
 */
object UpdateCheckEngine {
    private val _checkingUrls = MutableStateFlow<Set<String>>(emptySet())
    val checkingUrls: StateFlow<Set<String>> = _checkingUrls

    @Volatile
    private var lastSearchAt = 0L

    /** 论坛两次搜索之间的最短间隔；论坛报出的间隔会替换它。 */
    @Volatile
    private var searchCooldownMs = 10_000L

    fun isChecking(url: String): Boolean = url in _checkingUrls.value

    /** 检查 [url] 期间把它记为正在检查；出错即 FAILURE。 */
    suspend fun check(url: String, block: suspend () -> UpdateCheckResult): UpdateCheckResult {
        // Updated atomically, so checks of different URLs running together keep each other's
        // entries.
        _checkingUrls.update { it + url }
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UpdateCheckResult.FAILURE
        } finally {
            _checkingUrls.update { it - url }
        }
    }

    /**
     * Example: a search 3 s ago with a 10 s cooldown leaves 7000 ms. Once the interval has passed
     * the result is 0, and a clock set back is capped at the cooldown.
     */
    fun searchCooldownRemainingMs(): Long =
        (lastSearchAt + searchCooldownMs - System.currentTimeMillis()).coerceIn(0L, searchCooldownMs)

    internal suspend fun page(pathOrUrl: String): Document {
        // The second argument is the base URI that absUrl uses to resolve relative links, such as
        // the tag link.
        val doc = Jsoup.parse(YamiboRetrofit.getText(pathOrUrl), YamiboRetrofit.absolute(pathOrUrl))
        // 论坛的提示页（未登录、帖子不存在、搜索过快……）
        doc.selectFirst("#messagetext")?.let { throw IOException(it.text()) }
        return doc
    }

    /** 帖子（只看 [authorId] 时为其回帖）现有的页数和最后一楼的 pid。 */
    internal suspend fun lastPageAndPost(url: String, authorId: String?): Pair<Int, String> {
        val tid = FavoriteUtil.extractTid(url) ?: throw IOException("no tid in $url")
        // 论坛把超出的页码归到最后一页
        val doc = page("forum.php?mod=viewthread&tid=$tid" + (authorId?.let { "&authorid=$it" } ?: "") + "&page=99999")
        // The first number in the pager's title is taken as the page count. Without a pager the
        // thread has one page.
        val pages = doc.selectFirst("div.pg span[title]")?.attr("title")?.let { Regex("""\d+""").find(it)?.value?.toInt() } ?: 1
        // The last element whose id is post_ followed by digits is the last floor, and those
        // digits are the pid.
        val pid = doc.select("[id~=^post_\\d+$]").lastOrNull()?.id()?.removePrefix("post_") ?: throw IOException("no posts")
        return pages to pid
    }

    /** 帖子列表（标签页、搜索结果）里的帖子：tid → 标题。 */
    internal fun threadsOf(doc: Document): Map<Long, String> =
        doc.select("#threadlist a[href*=tid=]").mapNotNull { a ->
            FavoriteUtil.extractTid(a.attr("href"))?.toLongOrNull()?.let { it to a.text() }
        }.toMap()

    /** 搜索论坛帖子标题；冷却中先等到冷却结束。论坛报“搜索过快”时记下它的间隔并失败。 */
    internal suspend fun search(words: String): Document {
        // Waits out the rest of the cooldown, then stamps the time before requesting, so a failed
        // request still counts toward the interval.
        delay(searchCooldownRemainingMs())
        lastSearchAt = System.currentTimeMillis()
        val path = "search.php?mod=forum&srchtxt=${URLEncoder.encode(words, "UTF-8")}&searchsubmit=yes"
        val doc = Jsoup.parse(YamiboRetrofit.getText(path), YamiboRetrofit.absolute(path))
        val message = doc.selectFirst("#messagetext")?.text()
        if (message != null) {
            // If the message gives an interval, for example 30 seconds, the cooldown becomes 30000
            // ms counted from now. Any message still fails the search.
            Regex("""(\d+)\s*秒内只能进行一次搜索""").find(message)?.let {
                searchCooldownMs = it.groupValues[1].toLong() * 1000
                lastSearchAt = System.currentTimeMillis()
            }
            throw IOException(message)
        }
        return doc
    }
}

/** 一类更新检查记录的存取：以 url 为键的列表，JSON 存在 DataStore 的 [keyName] 下。 */
internal class ProfileStore<T : Any>(keyName: String, private val type: Class<T>, private val urlOf: (T) -> String) {
    private val key = stringPreferencesKey(keyName)
    private val mutex = Mutex()

    val flow: Flow<List<T>> = flow {
        // Without a DataStore the flow emits one empty list.
        val data = GlobalData.dataStore?.data ?: return@flow emitAll(flowOf(emptyList()))
        emitAll(data.map { parse(it[key]) })
    }.distinctUntilChanged()

    private fun parse(json: String?): List<T> =
        json?.let { runCatching { JSON.parseArray(it, type) }.getOrNull() } ?: emptyList()

    suspend fun all(): List<T> = parse(GlobalData.dataStore?.data?.first()?.get(key))

    suspend fun get(url: String): T? = all().firstOrNull { urlOf(it) == url }

    /** 改写 [url] 的记录：[change] 收到旧记录（没有时为 null），返回新记录，返回 null 则删除。 */
    suspend fun edit(url: String, change: (T?) -> T?) = mutex.withLock {
        // Reading, changing and writing all happen under the mutex, so two edits to this store
        // cannot overwrite each other.
        val list = all()
        val updated = change(list.firstOrNull { urlOf(it) == url })
        val rest = list.filter { urlOf(it) != url }
        // The changed record moves to the end of the list, and a null result drops it. Nothing is
        // written when there is no DataStore.
        GlobalData.dataStore?.edit { it[key] = JSON.toJSONString(if (updated == null) rest else rest + updated) }
    }
}
