package org.calteno.yamibo.novel.util

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import coil.Coil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil

/** The app's caches. */
object CacheMaintenance {
    /** Days between two clearings when auto clear is on ("每 %d 天清理一次"). */
    const val AUTO_CLEAR_INTERVAL_DAYS = 7
    private val LAST_AUTO_CLEAR = longPreferencesKey("auto_clear_cache_last")

    /** Clears the forum images: Coil's memory and disk caches. */
    fun clearImages(context: Context) {
        val loader = Coil.imageLoader(context)
        loader.memoryCache?.clear()
        loader.diskCache?.clear()
    }

    /** Clears the images and the novel pages. */
    suspend fun clearAll(context: Context) {
        clearImages(context)
        LocalCacheUtil.getInstance(context).clearAll()
    }

    /** Turning auto clear on clears at once when due; turning it off forgets the last clearing. */
    fun onAutoClearChanged(context: Context, enabled: Boolean) {
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            if (enabled) clearIfDue(appContext) else GlobalData.dataStore?.edit { it.remove(LAST_AUTO_CLEAR) }
        }
    }

    /** With auto clear on, clears everything once [AUTO_CLEAR_INTERVAL_DAYS] have passed since the last time. */
    suspend fun clearIfDue(context: Context) {
        val store = GlobalData.dataStore ?: return
        if (!GlobalData.isAutoClearCacheEnabled.value) return
        val now = System.currentTimeMillis()
        val last = store.data.first()[LAST_AUTO_CLEAR] ?: 0L
        if (now - last < AUTO_CLEAR_INTERVAL_DAYS * 24L * 3600_000L) return
        clearAll(context)
        store.edit { it[LAST_AUTO_CLEAR] = now }
    }
}
