/*
 * Deletes every blocked entry whose type and id both match, and saves the list only when something
 * was removed.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun removeForumBlockedItem(normalizedType: String, normalizedId: String) {
    ForumBlocklistManager.writeMutex.withLock {
        val newItems = ForumBlocklistManager._items.value.filter { !(it.type == normalizedType && it.id == normalizedId) }
        // The same sizes mean nothing matched, for example 3 items in and 3 out, so the write is
        // skipped.
        if (newItems.size != ForumBlocklistManager._items.value.size) {
            ForumBlocklistManager.persistItems(newItems)
        }
    }
}
