/*
 * Keeps the chapters whose thread resolves to the given source fid, and unresolved ones only if
 * keepUnresolved is set.
 */
package org.calteno.yamibo.novel.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

import org.calteno.yamibo.novel.bean.MangaChapterItem

internal suspend fun DirectoryRepository.filterChaptersBySourceFid(
    chapters: List<MangaChapterItem>,
    sourceFid: String?,
    keepUnresolved: Boolean
): List<MangaChapterItem> = coroutineScope {
    // All async tasks share this semaphore, so at most four resolveThreadFid calls run at once.
    val limiter = Semaphore(4)
    // Duplicate tids keep their first item, and awaitAll returns results in input order with
    // rejected chapters as null.
    chapters
        .distinctBy { it.tid }
        .map { item ->
            async { matchChapterSource(item, limiter, sourceFid, keepUnresolved) }
        }
        .awaitAll()
        .filterNotNull()
}
