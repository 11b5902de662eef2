/*
 * Unblocks a user: once the saved state has loaded, it drops that user's entries and queues a
 * "remove" action under the write lock, saves both, and then starts a remote sync.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.sync.withLock

internal suspend fun removeForumUser(uid: String) {
    // Waiting makes sure the edit starts from the saved state and not from state that has not yet
    // been read from storage.
    ForumBlocklistManager.initialization.await()

    val nextItems: List<ForumBlockedItem>
    val nextPendingActions: List<PendingUserAction>
    ForumBlocklistManager.writeMutex.withLock {
        // The queued action names the user by author name, falls back to the title when that is
        // blank, and to an empty string when no entry matched; the action is queued even then.
        val removedItem =
            ForumBlocklistManager._items.value.firstOrNull { it.type == "user" && it.id == uid }
        nextItems = ForumBlocklistManager._items.value.filter { !(it.type == "user" && it.id == uid) }
        nextPendingActions = ForumBlocklistManager.mergePendingActions(
            ForumBlocklistManager.pendingUserActions.value,
            listOf(
                PendingUserAction(
                    "remove",
                    uid,
                    removedItem?.authorName?.takeIf { it.isNotBlank() }
                        ?: removedItem?.title.orEmpty(),
                )
            ),
        )
        ForumBlocklistManager.persistState(nextItems, nextPendingActions)
    }

    // This is called after the lock is released, so the remote sync does not run while writeMutex
    // is held.
    ForumBlocklistManager.syncRemote(true)
}
