/*
 * Checks any other favourite the way the novel check does, but over every post in the thread. It
 * compares the page count and last post id with the stored profile and saves the new values.
 */
package org.calteno.yamibo.novel.util.updateCheck

import kotlinx.coroutines.flow.Flow
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.OtherUpdateCheckProfile

/**
 * 其他帖子收藏的更新检查：比较帖子的页数和最后一楼与上次检查时的记录。
 * 第一次检查只记下现状。
 */
object OtherUpdateCheckUtil {
    private val store = ProfileStore("update_check_others", OtherUpdateCheckProfile::class.java) { it.url }

    val profilesFlow: Flow<List<OtherUpdateCheckProfile>> = store.flow

    suspend fun check(fav: Favorite): UpdateCheckResult = UpdateCheckEngine.check(fav.url) {
        val (pages, pid) = UpdateCheckEngine.lastPageAndPost(fav.url, null)
        var updated = false
        store.edit(fav.url) { old ->
            updated = old != null && (old.lastMaxPage != pages || old.lastPid != pid)
            OtherUpdateCheckProfile(fav.url, old?.hasUpdate == true || updated, pages, pid)
        }
        if (updated) UpdateCheckResult.UPDATED else UpdateCheckResult.NO_UPDATE
    }

    suspend fun clearUpdateFlagSuspend(url: String) = store.edit(url) { it?.copy(hasUpdate = false) }

    suspend fun removeProfileSuspend(url: String) = store.edit(url) { null }
}
