/*
 * Wraps the shared GlobalData.dataStore in fire-and-forget string helpers. Each call launches its
 * own IO coroutine for one write or one read, then switches to the Main dispatcher to run the
 * caller's callback. Callers continue at once and learn the outcome only through those callbacks.
 */
package org.calteno.yamibo.novel.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.global.GlobalData

class DataStoreUtil {
    companion object {
        /**
         * 异步地向 DataStore 添加数据。
         * @param data 要存储的数据（String 格式）。
         * @param key 数据的目标存储键。
         * @param callback 数据存储完成后的回调函数，将在主线程执行调用。
         */
        fun addData(data: String, key: Preferences.Key<String>, callback: () -> Unit = {}) {
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                // With no dataStore this is skipped, yet the callback below still runs.
                GlobalData.dataStore?.edit { settings ->
                    settings[key] = data
                }
                withContext(Dispatchers.Main) {
                    callback()
                }
            }
        }

        /**
         * 从 DataStore 中获取数据。
         * @param key 数据的目标读取键。
         * @param callback 成功读取到数据后的回调函数。
         * @param onNull 如果数据不存在时的回调。
         */
        fun getData(key: Preferences.Key<String>, callback: (String) -> Unit, onNull: () -> Unit = {}) {
            // The mapping is lazy, so nothing is read until firstOrNull collects it.
            val dataStoreFlow = GlobalData.dataStore?.data?.map { preferences ->
                preferences[key]
            }
            
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                // Takes only the current snapshot, so a missing key and a null dataStore both
                // yield null and reach onNull.
                val value = dataStoreFlow?.firstOrNull()
                // 回调在主线程执行
                withContext(Dispatchers.Main) {
                    if (value != null) {
                        callback(value)
                    } else {
                        onNull()
                    }
                }
            }
        }
    }
}
