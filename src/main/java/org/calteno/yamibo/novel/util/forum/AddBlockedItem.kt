/*
 * Adds an entry to the blocklist under writeMutex, so concurrent writers cannot interleave reading
 * and replacing the list; no pending action or sync follows.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun addBlockedItem(
    normalizedType: String,
    normalizedId: String,
    title: String,
    normalizedAuthorUid: String,
    normalizedAuthorName: String
) {
    ForumBlocklistManager.writeMutex.withLock {
        val current = ForumBlocklistManager._items.value
        // If the same type and id are already present, nothing is written.
        if (current.any { it.type == normalizedType && it.id == normalizedId }) return

        // Used only when the title is blank: type "thread" with id "42" gives "主题 42", and any
        // other type gets the floor prefix.
        val fallbackTitle = if (normalizedType == "thread") "主题 $normalizedId" else "楼层 $normalizedId"
        val item = ForumBlockedItem(
            type = normalizedType,
            id = normalizedId,
            title = title.trim().ifBlank { fallbackTitle },
            authorUid = normalizedAuthorUid,
            authorName = normalizedAuthorName
        )
        val updated = current + item
        ForumBlocklistManager.persistItems(updated)
    }
}
