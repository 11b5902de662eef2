/*
 * Mirrors the current user id between GlobalData and a stored string preference: load reads it
 * through DataStoreUtil, save writes only changed, valid ids.
 */
package org.calteno.yamibo.novel.util

import androidx.datastore.preferences.core.stringPreferencesKey
import org.calteno.yamibo.novel.global.GlobalData

object CurrentUserUtil {
    private val key = stringPreferencesKey("current_uid")

    fun load(callback: (String) -> Unit = {}) {
        DataStoreUtil.getData(
            key,
            {
                // Accepts only ids like "123", not "0123" or "abc"; otherwise the earlier global
                // id is passed on.
                if (Regex("[1-9]\\d*").matches(it)) {
                    GlobalData.currentUid = it
                }
                callback(GlobalData.currentUid)
            },
            { callback(GlobalData.currentUid) }
        )
    }

    fun save(uid: String?) {
        val value = uid?.trim().orEmpty()
        if (!Regex("[1-9]\\d*").matches(value)) return
        // Skips the write when nothing changed.
        if (GlobalData.currentUid == value) return
        GlobalData.currentUid = value
        DataStoreUtil.addData(value, key)
    }
}
