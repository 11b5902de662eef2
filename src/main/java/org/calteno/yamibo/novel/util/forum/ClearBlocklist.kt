/*
 * Empties the entire blocklist, thread and floor entries included, and queues a "remove" action
 * for each blocked user before syncing.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun clearBlocklist() {
    ForumBlocklistManager.writeMutex.withLock {
        val pending = ForumBlocklistManager._items.value
            .filter { it.type == "user" }
            .map { PendingUserAction("remove", it.id, it.authorName.ifBlank { it.title }) }
        val updatedPending = ForumBlocklistManager.mergePendingActions(ForumBlocklistManager.pendingUserActions.value, pending)
        ForumBlocklistManager.persistState(emptyList(), updatedPending)
    }
    ForumBlocklistManager.syncRemote(true)
}
