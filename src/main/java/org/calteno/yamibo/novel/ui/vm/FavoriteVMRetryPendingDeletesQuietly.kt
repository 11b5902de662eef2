/*
 * Quietly drains the tombstone queue of pending deletes, with no user messages. Each entry is
 * "url|tid", and all the tids go out in one batch delete. Only when that call succeeds are the
 * entries dropped and each URL's novel, manga and other update-check profiles removed.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.favorite.FavoriteDeleteUtil
import org.calteno.yamibo.novel.util.favorite.TombstoneQueueUtil
import org.calteno.yamibo.novel.util.updateCheck.MangaUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.NovelUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.OtherUpdateCheckUtil

internal class FavoriteVMRetryPendingDeletesQuietly {
    suspend fun run() {
        val pendingEntries = TombstoneQueueUtil.getPendingEntries()
        if (pendingEntries.isEmpty()) return
        val tids =
            pendingEntries.mapNotNull {
                // "u|12" yields "12"; an entry with no "|" or a blank tid is skipped.
                it
                    .substringAfter("|", "")
                    .takeIf { value -> value.isNotBlank() }
            }
        if (tids.isEmpty()) return
        val deleted = FavoriteDeleteUtil.deleteFavoritesBatch(null, tids)
        // On failure every entry stays queued for a later run.
        if (!deleted) return
        TombstoneQueueUtil.removeEntries(pendingEntries)
        // Entries without a tid are cleared here too.
        pendingEntries.forEach { entry ->
            val url = entry.substringBefore("|")
            NovelUpdateCheckUtil.removeProfileSuspend(url)
            MangaUpdateCheckUtil.removeProfileSuspend(url)
            OtherUpdateCheckUtil.removeProfileSuspend(url)
        }
    }
}
