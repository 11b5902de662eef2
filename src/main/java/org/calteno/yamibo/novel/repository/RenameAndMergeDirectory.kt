/*
 * Updates a stored directory's name, filter fields and source forum id, either rewriting it in
 * place or moving it to a new name and merging it with a directory already stored there. The new
 * group and publisher are normalized into filterGroup, filterUid and filterName, which both become
 * the directory's fields and filter its chapters. A rename locks both names in a fixed order,
 * saves under the new name, then drops the old file and cache entry.
 */
package org.calteno.yamibo.novel.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.DirectoryStrategy
import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.bean.MangaDirectory

/**
 * 重命名或合并目录，更新汉化组、发布者与 sourceFid，并按这些约束过滤章节列表。
 */
internal suspend fun DirectoryRepository.renameAndMergeDirectory(
    currentDir: MangaDirectory,
    newTranslationGroup: String,
    newPublisher: String,
    currentTid: String,
    newCleanName: String,
): MangaDirectory = withContext(Dispatchers.IO) {
    val oldCleanName = currentDir.cleanBookName
    // Blank input becomes null, so a blank field removes that constraint instead of storing
    // whitespace.
    val filterGroup = newTranslationGroup.trim().ifBlank { null }
    val cleanPublisher = newPublisher.trim().ifBlank { null }
    // An all-digit publisher such as "12345" is treated as a uid; anything else is a name.
    val isNumericUid = cleanPublisher?.matches(Regex("\\d+")) == true
    val filterUid = when {
        cleanPublisher == null -> null
        isNumericUid -> cleanPublisher
        // A name equal to the current publisherName keeps the stored publisherUid; any other name
        // leaves the uid null.
        cleanPublisher == currentDir.publisherName -> currentDir.publisherUid
        else -> null
    }
    val filterName = when {
        cleanPublisher == null -> null
        // For a uid, the name comes from the first chapter by that author, falling back to
        // publisherName only if that uid is already the directory's publisherUid.
        isNumericUid -> currentDir.chapters
            .firstOrNull { it.authorUid == cleanPublisher }
            ?.authorName
            ?: currentDir.publisherName.takeIf { currentDir.publisherUid == cleanPublisher }
        else -> cleanPublisher
    }
    // tid-based fid has priority
    val newFid = resolveSourceFid(currentTid)
        ?: currentDir.sourceFid
        ?: resolveSourceFid(currentDir.chapters.lastOrNull()?.tid)
    // 版块（fid）变化：只保留当前 tid 的章节
    // 否则沿用全部章节
    val chaptersToUse =
        if (currentDir.sourceFid != null && newFid != null && currentDir.sourceFid != newFid)
            // When the fid changes, say from "30" to "55", only chapters of currentTid are kept;
            // if either fid is null, all chapters stay.
            currentDir.chapters.filter { it.tid == currentTid }
        else currentDir.chapters

    val nameChanged = oldCleanName != newCleanName
    val filterChanged = currentDir.translationGroup != filterGroup
            || currentDir.publisherUid != filterUid
            || currentDir.publisherName != filterName
    val fidChanged = currentDir.sourceFid != newFid

    // With nothing changed, the same object is returned unsaved, so lastUpdateTime is not bumped.
    if (!nameChanged && !filterChanged && !fidChanged) return@withContext currentDir

    // 无改名：写回新的 sourceFid，过滤内容
    if (!nameChanged) {
        val lock = getFileLock(oldCleanName)
        return@withContext lock.withLock {
            val updated = currentDir.copy(
                chapters = filteredChapters(
                    filterGroup,
                    filterUid,
                    filterName,
                    chaptersToUse
                ),
                lastUpdateTime = System.currentTimeMillis(),
                sourceFid = newFid,
                translationGroup = filterGroup,
                publisherUid = filterUid,
                publisherName = filterName,
            )
            saveDirectory(updated)
            updated
        }
    }

    // 改名：按字典序加锁，防止死锁
    val (firstLock, secondLock) = if (oldCleanName < newCleanName) {
        // Renames that touch the same two names take their locks in the same order, so neither can
        // hold one lock while waiting for the other; the names differ here because equal names
        // leave through the no-rename branch.
        getFileLock(oldCleanName) to getFileLock(newCleanName)
    } else {
        getFileLock(newCleanName) to getFileLock(oldCleanName)
    }

    firstLock.withLock {
        secondLock.withLock {
            // A directory already under the new name is merged only if its fid matches; otherwise
            // it is overwritten.
            val existingTargetDir = loadDirectory(newCleanName)?.takeIf {
                it.sourceFid == newFid
            }

            val finalChapters = if (existingTargetDir != null) {
                mergeAndSortChapters(
                    filteredChapters(filterGroup, filterUid, filterName, existingTargetDir.chapters),
                    filteredChapters(filterGroup, filterUid, filterName, chaptersToUse)
                )
            } else {
                filteredChapters(filterGroup, filterUid, filterName, chaptersToUse)
            }

            // An existing target's settings win; without one, a TAG directory keeps its sourceKey
            // and other strategies use the new name as key.
            val finalDir = MangaDirectory(
                cleanBookName = newCleanName,
                strategy = existingTargetDir?.strategy ?: currentDir.strategy,
                sourceKey = existingTargetDir?.sourceKey ?: if (currentDir.strategy == DirectoryStrategy.TAG) currentDir.sourceKey else newCleanName,
                chapters = finalChapters,
                isOneShot = existingTargetDir?.isOneShot ?: currentDir.isOneShot,
                lastUpdateTime = System.currentTimeMillis(),
                searchKeyword = currentDir.searchKeyword,
                sourceFid = newFid,
                translationGroup = filterGroup,
                publisherUid = filterUid,
                publisherName = filterName,
                authoritativeLinks = existingTargetDir?.authoritativeLinks ?: currentDir.authoritativeLinks,
            )

            // The new file is written before the old one is deleted, and the old name is evicted
            // from the cache.
            saveDirectory(finalDir)

            val oldFile = getDirectoryFile(oldCleanName)
            if (oldFile.exists()) oldFile.delete()
            memoryCache.remove(oldCleanName)

            finalDir
        }
    }
}

/**
 * Applies the group, uid and name constraints to any chapter list, with the last argument fixed to
 * true.
 */
private fun filteredChapters(
    group: String?,
    uid: String?,
    name: String?,
    chapters: List<MangaChapterItem>,
) = DirectoryRepository.filterChaptersByDirectoryConstraints(chapters, group, uid, name, true)
