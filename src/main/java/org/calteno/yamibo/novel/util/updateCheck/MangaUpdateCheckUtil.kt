/*
 * Checks a manga favourite for newer threads. The TAG strategy reads the thread list of the
 * favourite's tag page. SEARCH searches the forum and keeps the threads whose titles contain the
 * cleaned book name. A listed tid above both the favourite's own tid and the profile's lastTid
 * counts as an update, and every run writes its findings back to the profile kept under the
 * favourite's URL.
 */
package org.calteno.yamibo.novel.util.updateCheck

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

/**
 * 漫画收藏的更新检查：TAG 拉取帖子标签页的帖子列表，SEARCH 用关键词（没有时用书名）搜索论坛并按书名筛选；
 * 出现比收藏本身和上次所知更新的帖子（tid 更大）即为有更新。
 */
object MangaUpdateCheckUtil {
    private val store = ProfileStore("update_check_mangas", MangaUpdateCheckProfile::class.java) { it.url }

    val profilesFlow: Flow<List<MangaUpdateCheckProfile>> = store.flow

    /** 去掉标题开头的【…】、[…] 和空白。 */
    private fun cleanTitle(title: String) = title.replace(Regex("^(?:【.*?】|\\[.*?\\]|\\s)+"), "").trim()

    suspend fun getProfile(url: String): MangaUpdateCheckProfile? = store.get(url)

    /** 帖子的第一个标签页地址，没有标签时为 null。 */
    suspend fun findTagUrl(threadUrl: String): String? {
        val tid = FavoriteUtil.extractTid(threadUrl) ?: return null
        return UpdateCheckEngine.page("forum.php?mod=viewthread&tid=$tid").selectFirst("a[href*=mod=tag]")?.absUrl("href")
    }

    /** 按 [profile] 检查（并保存它）。 */
    suspend fun check(fav: Favorite, profile: MangaUpdateCheckProfile): UpdateCheckResult = UpdateCheckEngine.check(fav.url) {
        // A tag URL looked up on this run is saved into the profile, so later TAG checks skip the
        // lookup.
        var tagUrl = profile.tagUrl
        val threads = when (profile.strategy) {
            MangaUpdateCheckStrategy.TAG -> {
                tagUrl = tagUrl ?: findTagUrl(fav.url) ?: throw IOException("no tag")
                UpdateCheckEngine.threadsOf(UpdateCheckEngine.page(tagUrl))
            }
            MangaUpdateCheckStrategy.SEARCH -> {
                val book = cleanTitle(profile.bookName.orEmpty())
                // The search words are the keyword if set, else the cleaned book name, else the
                // cleaned favourite title. The title filter applies only when a book name is
                // given.
                val words = profile.keyword?.takeIf { it.isNotBlank() } ?: book.ifBlank { cleanTitle(fav.title) }
                UpdateCheckEngine.threadsOf(UpdateCheckEngine.search(words))
                    .filterValues { book.isBlank() || it.contains(book, ignoreCase = true) }
            }
        }
        // Example: lastTid 500 and a favourite tid of 480 give known 500. Listed tids 490 and 512
        // give newest 512, so the check reports an update and lastTid becomes 512. An empty list
        // leaves newest at known, which means no update.
        val known = maxOf(profile.lastTid, FavoriteUtil.extractTid(fav.url)?.toLongOrNull() ?: 0L)
        val newest = threads.keys.maxOrNull() ?: known
        val updated = newest > known
        store.edit(fav.url) {
            // Once hasUpdate is set it stays set until clearUpdateFlagSuspend clears it.
            profile.copy(tagUrl = tagUrl, lastTid = maxOf(newest, known), hasUpdate = profile.hasUpdate || updated)
        }
        if (updated) UpdateCheckResult.UPDATED else UpdateCheckResult.NO_UPDATE
    }

    suspend fun saveProfileSuspend(profile: MangaUpdateCheckProfile) = store.edit(profile.url) { profile }

    suspend fun clearUpdateFlagSuspend(url: String) = store.edit(url) { it?.copy(hasUpdate = false) }

    suspend fun removeProfileSuspend(url: String) = store.edit(url) { null }
}
