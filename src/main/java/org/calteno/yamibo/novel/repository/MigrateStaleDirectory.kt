/*
 * Moves a directory from its old clean book name to a new one and merges it into any directory
 * already stored under that name. It then deletes the old entry and returns the saved directory,
 * or null if any step throws.
 */
package org.calteno.yamibo.novel.repository

import android.util.Log

import org.calteno.yamibo.novel.bean.MangaDirectory
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

internal suspend fun DirectoryRepository.migrateStaleDirectory(
    oldDir: MangaDirectory,
    newCleanName: String,
    revalidateBookName: Boolean
): MangaDirectory? {
    return try {
        // When revalidating, only chapters whose title and author still match the new name are
        // carried over. The rest are lost with the old entry.
        val chapters = if (revalidateBookName) {
            oldDir.chapters.filter {
                MangaTitleCleaner.matchesDirectoryCandidate(
                    "${it.rawTitle} ${it.authorName ?: ""}",
                    newCleanName,
                    null
                )
            }
        } else {
            oldDir.chapters
        }
        val existing = loadDirectory(newCleanName)
        val newDir = if (existing != null) {
            existing.copy(chapters = mergeAndSortChapters(chapters, existing.chapters))
        } else {
            oldDir.copy(
                cleanBookName = newCleanName,
                chapters = mergeAndSortChapters(emptyList(), chapters)
            )
        }
        // Saving happens before deleting, so a failure between the two leaves the chapters under
        // both names rather than neither.
        saveDirectory(newDir)
        deleteDirectory(oldDir.cleanBookName)
        Log.d(LOG_TAG, "迁移残次目录名: '${oldDir.cleanBookName}' -> '$newCleanName' (章节 ${oldDir.chapters.size} -> ${newDir.chapters.size})")
        newDir
    } catch (e: Exception) {
        Log.w(LOG_TAG, "残次目录名迁移失败: ${oldDir.cleanBookName}", e)
        null
    }
}
