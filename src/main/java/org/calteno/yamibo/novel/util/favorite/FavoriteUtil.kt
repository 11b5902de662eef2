/*
 * Keeps local favorites as one insertion-ordered map from normalized thread URL to Favorite,
 * stored as JSON in the DataStore. Every change goes through edit under writeMutex. edit works on
 * pendingFavMap while a reordered map is waiting to be saved, and on the stored JSON otherwise, so
 * changes made during the wait land in the waiting map. favoriteFlow re-emits when either the
 * stored value or pendingTick changes. The callback methods launch on an IO scope and call onDone
 * afterwards; each Suspend twin waits for that callback. fetchForumFavorites scrapes the forum's
 * list and mergeFavorites folds it in, keeping pinned items first.
 */
package org.calteno.yamibo.novel.util.favorite

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.TypeReference
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.util.DataStoreUtil
import org.jsoup.Jsoup

/**
 * 本地收藏表：url（规范化后）→ Favorite，按显示顺序以 JSON 存在 DataStore 的 [key] 下。
 * [saveFavoriteOrder] 的整表写入先放进 [pendingFavMap]，1.5 秒后才落盘；其间的读取与修改都以它为准。
 */
object FavoriteUtil {
    internal val key = stringPreferencesKey("favorite_map")
    /**
     * Internal, so other code in the module can hold it around its own writes to the same key.
     */
    internal val writeMutex = Mutex()

    /** 等待延迟保存的整表；为 null 时以 DataStore 中的为准。 */
    @Volatile
    internal var pendingFavMap: LinkedHashMap<String, Favorite>? = null

    /** 每次 [pendingFavMap] 变化加一，让 [favoriteFlow] 立即重新发出。 */
    private val pendingTick = MutableStateFlow(0)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later edits still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Compared as strings against the data-fid attribute scraped in fetchForumFavorites.
     */
    private val MANGA_FIDS = setOf("30", "37")
    private val NOVEL_FIDS = setOf("49", "55", "60")

    /** 收藏列表（显示顺序），存储或待保存的整表每次变化都会发出。 */
    val favoriteFlow: Flow<List<Favorite>> = flow {
        // With no DataStore set, the flow emits one empty list and completes.
        val data = GlobalData.dataStore?.data ?: return@flow emitAll(flowOf(emptyList()))
        // Combining with pendingTick makes a new pending map trigger a fresh mapping even when the
        // stored prefs did not change; only the prefs value is passed on.
        emitAll(FavoriteFlowMapper(combine(data, pendingTick) { prefs, _ -> prefs }))
    }.distinctUntilChanged()

    /**
     * A JSON null gives an empty map; malformed JSON throws, which is why edit wraps this call in
     * runCatching.
     */
    internal fun jsonToHashMap(json: String): LinkedHashMap<String, Favorite> =
        JSON.parseObject(json, object : TypeReference<LinkedHashMap<String, Favorite>>() {}) ?: linkedMapOf()

    /** 帖子 URL 中的 tid（tid= 参数或 thread-TID-… 形式），没有时为 null。 */
    fun extractTid(url: String): String? =
        (Regex("""[?&]tid=(\d+)""").find(url) ?: Regex("""thread-(\d+)-""").find(url))?.groupValues?.get(1)

    /** 同一帖子的各种地址（手机版、分页、静态化）都规范成论坛的 viewthread 地址；不是帖子的原样返回。 */
    fun normalizeUrl(url: String): String {
        // Example: forum.php?mod=viewthread&tid=123&page=2 and thread-123-2-1.html both become
        // BASE_URL/forum.php?mod=viewthread&tid=123. A URL without a tid only loses its fragment
        // and surrounding spaces.
        val tid = extractTid(url) ?: return url.substringBefore('#').trim()
        return "${RequestConfig.BASE_URL}/forum.php?mod=viewthread&tid=$tid"
    }

    /** 来源版块对应的类型：漫画区 2，小说区 1，其他 0（未识别）。 */
    fun typeOfFid(fid: String?): Int = when (fid) {
        in MANGA_FIDS -> 2
        in NOVEL_FIDS -> 1
        else -> 0
    }

    suspend fun getFavoriteMapSuspend(): LinkedHashMap<String, Favorite> {
        // Returns a copy, so callers can change it without touching the waiting map.
        pendingFavMap?.let { return LinkedHashMap(it) }
        return suspendCancellableCoroutine { cont ->
            DataStoreUtil.getData(key, FavoriteMapParseResume(cont), FavoriteMapEmptyResume(cont))
        }
    }

    /** 以 [list] 为新的整表（顺序即显示顺序），延迟 1.5 秒保存。 */
    fun saveFavoriteOrder(list: List<Favorite>) {
        // Keyed by each Favorite's url. With duplicate urls, the first one's position wins and the
        // last one's value is kept.
        pendingFavMap = list.associateByTo(LinkedHashMap()) { it.url }
        // The bump lets favoriteFlow show the new order before anything is written.
        pendingTick.value++
        scope.launch { saveFavoriteOrderAfterDelay() }
    }

    /** 在锁内修改整表：有待保存的整表时改它，否则改存储并立即写回。 */
    private suspend fun edit(change: (LinkedHashMap<String, Favorite>) -> Unit) {
        writeMutex.withLock {
            val pending = pendingFavMap
            val stored = GlobalData.dataStore?.data?.first()?.get(key)
            // Works on a copy. A missing or unparsable stored value starts from an empty map. The
            // stored value is read even when a pending map exists, but it is then unused.
            val map = LinkedHashMap(pending ?: stored?.let { runCatching { jsonToHashMap(it) }.getOrNull() } ?: linkedMapOf())
            change(map)
            // While a pending map exists, the change only replaces that map, so it joins the data
            // waiting to be saved; otherwise the DataStore is written at once.
            if (pending != null) {
                pendingFavMap = map
                pendingTick.value++
            } else {
                GlobalData.dataStore?.edit { it[key] = JSON.toJSONString(map) }
            }
        }
    }

    /** 替换已有的同 url 收藏（位置不变）；不在表中的不新增。 */
    suspend fun updateFavoriteSuspend(fav: Favorite) = edit { map ->
        if (map.containsKey(fav.url)) map[fav.url] = fav
    }

    /**
     * Only urls already in the map change, each keeping its position; unknown urls are ignored.
     */
    suspend fun updateHiddenStatus(urls: Set<String>, hidden: Boolean) = edit { map ->
        urls.forEach { url -> map[url]?.let { map[url] = it.copy(isHidden = hidden) } }
    }

    /**
     * Urls not in the map are ignored.
     */
    suspend fun removeFavoritesSuspend(urls: Collection<String>) = edit { map -> urls.forEach { map.remove(it) } }

    /** 置顶：移到最前，记下原来排在它前面的收藏，取消置顶时放回。 */
    fun moveUrlToTop(url: String, onDone: () -> Unit) {
        scope.launch {
            edit { map ->
                val fav = map[url] ?: return@edit
                // 锚点是它前面最近的未置顶收藏；已有置顶项以它为锚点时，顺着取最后一个（它原来就在那些置顶项之后）
                val anchor = generateSequence(map.keys.takeWhile { it != url }.lastOrNull { map[it]?.isPinned == false } ?: "") { a ->
                    map.entries.firstOrNull { it.value.isPinned && it.value.pinAnchorUrl == a }?.key
                }.last()
                // Example: A, B, C with none pinned; pinning C gives C (anchor B), A, B. Pinning B
                // next gives B (anchor A), C, A.
                val rest = LinkedHashMap(map).apply { remove(url) }
                map.clear()
                // An existing pinAnchorUrl is kept, so pinning an already pinned item again does
                // not move its anchor. When no unpinned favorite stood before the item, the anchor
                // is empty, and restore then places the item after the pinned block.
                map[url] = fav.copy(isPinned = true, pinAnchorUrl = fav.pinAnchorUrl ?: anchor)
                map.putAll(rest)
            }
            // Runs once edit has finished, whether or not url was in the map.
            onDone()
        }
    }

    /**
     * The edit runs in this object's scope, so cancelling the caller does not stop it.
     */
    suspend fun moveUrlToTopSuspend(url: String) =
        suspendCancellableCoroutine { cont -> moveUrlToTop(url, MoveUrlToTopResume(cont)) }

    /** 取消置顶：放回置顶前的位置（锚点之后；锚点自己也置顶时按它的锚点算）；锚点已不在或原本在最前时，放在置顶项之后。 */
    fun restoreUrlToOriginal(url: String, onDone: () -> Unit) {
        scope.launch {
            edit { map ->
                val fav = map[url] ?: return@edit
                val rest = map.entries.filter { it.key != url }.map { it.toPair() }.toMutableList()
                // Follows anchors through pinned favorites to the first unpinned one. Example: B
                // (anchor A), C (anchor B), A; restoring C follows B to A, giving B, A, C.
                val anchor = generateSequence(fav.pinAnchorUrl) { a -> map[a]?.takeIf { it.isPinned }?.pinAnchorUrl }.lastOrNull()
                val anchorIndex = rest.indexOfFirst { it.first == anchor }
                // Pinned items are kept at the front, so their count is the index just after the
                // pinned block. A null, empty or missing anchor lands the item there.
                val index = if (!anchor.isNullOrEmpty() && anchorIndex >= 0) anchorIndex + 1 else rest.count { it.second.isPinned }
                // Clearing the anchor lets a later pin work out a fresh one.
                rest.add(index, url to fav.copy(isPinned = false, pinAnchorUrl = null))
                map.clear()
                map.putAll(rest)
            }
            onDone()
        }
    }

    suspend fun restoreUrlToOriginalSuspend(url: String) =
        suspendCancellableCoroutine { cont -> restoreUrlToOriginal(url, RestoreUrlResume(cont)) }

    /**
     * 合并论坛返回的收藏（新的在前）：置顶的仍在最前，新收藏排在其后，其余保持原顺序并更新标题、版块；
     * 论坛上已没有的移除。[skipUrls] 是本地已删除、论坛删除尚在排队的收藏，不再加回。
     */
    fun mergeFavorites(remote: List<Favorite>, skipUrls: Set<String>, onDone: () -> Unit) {
        scope.launch {
            edit { map ->
                val remoteByUrl = remote.filter { it.url !in skipUrls }.associateByTo(LinkedHashMap()) { it.url }
                val old = map.values.toList()
                // Local entries missing on the forum are dropped. Kept ones keep their local order
                // and pin state, take a non-blank remote title, and take the remote fid or type
                // only where the local one is blank or 0.
                val kept = old.mapNotNull { local ->
                    val r = remoteByUrl[local.url] ?: return@mapNotNull null
                    local.copy(
                        title = r.title.ifBlank { local.title },
                        sourceFid = local.sourceFid?.takeIf { it.isNotBlank() } ?: r.sourceFid,
                        type = if (local.type == 0) r.type else local.type
                    )
                }
                // Remote-only favorites, in the forum's order.
                val added = remoteByUrl.values.filter { r -> old.none { it.url == r.url } }
                // Rebuilt as pinned kept, then new, then unpinned kept. Example: local P (pinned),
                // X, Y and remote N, P, Y give P, N, Y.
                map.clear()
                (kept.filter { it.isPinned } + added + kept.filter { !it.isPinned }).forEach { map[it.url] = it }
            }
            onDone()
        }
    }

    suspend fun mergeFavoritesSuspend(remote: List<Favorite>, skipUrls: Set<String>) =
        suspendCancellableCoroutine { cont -> mergeFavorites(remote, skipUrls, MergeFavoritesResume(cont)) }

    /** 帖子标题变了时更新收藏的标题。 */
    fun checkAndUpdateTitle(url: String, title: String, onDone: () -> Unit) {
        scope.launch {
            edit { map ->
                val fav = map[url]
                // A blank or unchanged title leaves the map as is. edit still writes the map back
                // when nothing is pending.
                if (fav != null && title.isNotBlank() && fav.title != title) map[url] = fav.copy(title = title)
            }
            onDone()
        }
    }

    suspend fun checkAndUpdateTitleSuspend(url: String, title: String) =
        suspendCancellableCoroutine { cont -> checkAndUpdateTitle(url, title, CheckAndUpdateTitleResume(cont)) }

    /** 漫画图片缓存整体清空后，把每个收藏记的漫画缓存页数、大小和图片地址清零。 */
    fun resetMangaCacheCounts(onDone: () -> Unit) {
        scope.launch {
            val changed = Ref.BooleanRef()
            edit { map -> map.replaceAll(MangaCacheReset(changed)) }
            onDone()
        }
    }

    suspend fun resetMangaCacheCountsSuspend() =
        suspendCancellableCoroutine { cont -> resetMangaCacheCounts(MangaCacheCountsResume(cont)) }

    /**
     * 取当前登录用户在论坛上的全部收藏（逐页，新的在前）；论坛要求登录时返回 null，
     * 连不上或答非所问时抛 IOException。
     */
    suspend fun fetchForumFavorites(): List<Favorite>? {
        val result = mutableListOf<Favorite>()
        var next: String? = "home.php?mod=space&do=favorite&type=thread"
        var pages = 0
        // At most 100 pages are read. pages++ counts before the comparison, so a next link found
        // on page 100 is not followed.
        while (next != null && pages++ < 100) {
            // The page's own address is the base URI, so absUrl below resolves relative hrefs.
            val doc = Jsoup.parse(YamiboRetrofit.getText(next), YamiboRetrofit.absolute(next))
            // No list but a message box means the forum wants a login (null). Neither one means an
            // unexpected page, which throws IOException.
            val list = doc.selectFirst("#favorite_ul")
                ?: if (doc.selectFirst("#messagetext") != null) return null else throw IOException("no favorite list")
            list.select("li").forEach { li ->
                val a = li.selectFirst("a[href*=tid=]") ?: return@forEach
                // A blank data-fid counts as none, so typeOfFid gives 0.
                val fid = li.selectFirst("[data-fid]")?.attr("data-fid")?.takeIf { it.isNotBlank() }
                result += Favorite(title = a.text(), url = normalizeUrl(a.absUrl("href")), sourceFid = fid, type = typeOfFid(fid))
            }
            // The loop ends when the page has no next-page link.
            next = doc.selectFirst("div.pg a.nxt")?.absUrl("href")
        }
        // distinctBy keeps the first, newest, entry of a thread that appears twice after
        // normalizing.
        return result.distinctBy { it.url }
    }
}
