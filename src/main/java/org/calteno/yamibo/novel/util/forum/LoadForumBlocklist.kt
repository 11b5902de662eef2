/*
 * Reads one snapshot of the saved blocklist preferences into ForumBlocklistManager's enabled flag,
 * items, pending user actions and remote uid, then marks initialization complete so waiting
 * writers can proceed.
 */
package org.calteno.yamibo.novel.util.forum

import kotlinx.coroutines.flow.first
import org.calteno.yamibo.novel.global.GlobalData

internal suspend fun loadForumBlocklist() {
    try {
        val dataStore = GlobalData.dataStore ?: return
        val prefs = dataStore.data.first()

        // Only the exact strings "true" or "false" parse, so a missing or malformed value leaves
        // the blocklist enabled.
        ForumBlocklistManager._enabled.value =
            prefs[ForumBlocklistManager.enabledKey]?.toBooleanStrictOrNull() ?: true
        ForumBlocklistManager._items.value =
            ForumBlocklistManager.parseItems(prefs[ForumBlocklistManager.itemsKey])
        ForumBlocklistManager.pendingUserActions.value =
            ForumBlocklistManager.parsePendingActions(prefs[ForumBlocklistManager.pendingUserActionsKey])

        // Only a positive numeric uid is kept; anything else falls back to empty
        val localUid = prefs[ForumBlocklistManager.remoteUidKey].orEmpty()
        ForumBlocklistManager.remoteUid = localUid.takeIf { it.matches(Regex("[1-9]\\d*")) }.orEmpty()
    } finally {
        // This runs in finally, so removeForumUser's await never hangs, even without a DataStore
        // or when reading throws.
        ForumBlocklistManager.initialization.complete(Unit)
    }
}
