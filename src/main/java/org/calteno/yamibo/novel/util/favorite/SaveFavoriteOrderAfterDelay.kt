/*
 * Waits 1.5 seconds, then, under the shared write lock, saves any pending favorite map as JSON to
 * the data store and clears it.
 */
package org.calteno.yamibo.novel.util.favorite

import androidx.datastore.preferences.core.edit
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.global.GlobalData

internal suspend fun saveFavoriteOrderAfterDelay() {
    delay(1500)
    FavoriteUtil.writeMutex.withLock {
        val toSave = FavoriteUtil.pendingFavMap
        if (toSave != null) {
            val jsonStr = JSON.toJSONString(toSave)
            GlobalData.dataStore?.edit { it[FavoriteUtil.key] = jsonStr }
            // Once this is null, the favorites flow reads the stored preference instead of this
            // map.
            FavoriteUtil.pendingFavMap = null
        }
    }
}
