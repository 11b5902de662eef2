/*
 * Writes items, pending actions and remote uid into mutable preferences, with both lists encoded
 * as JSON text.
 */
package org.calteno.yamibo.novel.util.forum

import androidx.datastore.preferences.core.MutablePreferences
import com.alibaba.fastjson2.JSON

internal fun writePersistedState(
    prefs: MutablePreferences,
    items: List<ForumBlockedItem>,
    pendingActions: List<PendingUserAction>,
    remoteUid: String,
) {
    prefs[ForumBlocklistManager.itemsKey] = JSON.toJSONString(items)
    prefs[ForumBlocklistManager.pendingUserActionsKey] = JSON.toJSONString(pendingActions)
    // The uid is saved as given; loadForumBlocklist drops it on reload unless it is a positive
    // number.
    prefs[ForumBlocklistManager.remoteUidKey] = remoteUid
}
