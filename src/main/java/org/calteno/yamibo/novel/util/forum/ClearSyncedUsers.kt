/*
 * Drops only user entries and discards all pending user actions, without queuing removals or
 * starting a sync.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun clearSyncedUsers() {
    ForumBlocklistManager.initialization.await()
    ForumBlocklistManager.writeMutex.withLock {
        val remaining = ForumBlocklistManager._items.value.filterNot { it.type == "user" }
        ForumBlocklistManager.persistState(remaining, emptyList(), "")
    }
    // Both sync markers are reset after persisting, outside the lock.
    ForumBlocklistManager.lastRemoteSyncAt = 0L
    ForumBlocklistManager.lastRemoteAuthHash = null
}
