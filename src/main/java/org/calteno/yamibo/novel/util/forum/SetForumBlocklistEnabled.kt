/*
 * Saves the on/off flag as the string that loadForumBlocklist parses strictly, and does nothing
 * when there is no DataStore.
 */
package org.calteno.yamibo.novel.util.forum

import androidx.datastore.preferences.core.edit
import org.calteno.yamibo.novel.global.GlobalData

internal suspend fun setForumBlocklistEnabled(enabled: Boolean) {
    val dataStore = GlobalData.dataStore ?: return
    dataStore.edit { prefs ->
        prefs[ForumBlocklistManager.enabledKey] = enabled.toString()
    }
}
