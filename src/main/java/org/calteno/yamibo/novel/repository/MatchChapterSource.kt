package org.calteno.yamibo.novel.repository

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

import org.calteno.yamibo.novel.bean.MangaChapterItem

internal suspend fun DirectoryRepository.matchChapterSource(
    item: MangaChapterItem,
    limiter: Semaphore,
    sourceFid: String?,
    keepUnresolved: Boolean
): MangaChapterItem? {
    // Only the fid lookup holds a permit. A null sourceFid also matches unresolved threads,
    // whatever keepUnresolved says.
    val fid = limiter.withPermit { resolveThreadFid(item.tid) }
    // Threads whose fid could not be resolved are kept only when requested
    return if (fid == sourceFid || (fid == null && keepUnresolved)) item else null
}
