/*
 * Blocks a user locally and queues an "add" action for the remote copy. After initialization it
 * replaces any entry with the same uid under writeMutex, persists the list and pending actions
 * together, then syncs.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun addBlockedUser(uid: String, username: String) {
    ForumBlocklistManager.initialization.await()
    ForumBlocklistManager.writeMutex.withLock {
        val item = ForumBlockedItem(
            type = "user",
            id = uid,
            title = username,
            authorUid = uid,
            authorName = username
        )
        // 先移除已有的同 uid 条目（防重复），再追加
        val updated = ForumBlocklistManager._items.value.filter { !(it.type == "user" && it.id == uid) } + item
        val updatedPending = ForumBlocklistManager.mergePendingActions(
            ForumBlocklistManager.pendingUserActions.value,
            listOf(PendingUserAction("add", uid, username))
        )
        ForumBlocklistManager.persistState(updated, updatedPending)
    }
    // Runs after the lock is released, so the sync never holds writeMutex.
    ForumBlocklistManager.syncRemote(true)
}
