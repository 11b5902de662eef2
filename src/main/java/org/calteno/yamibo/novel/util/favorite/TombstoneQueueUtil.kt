/*
 * Keeps a JSON list of "url|tid" strings in the DataStore. Adds and removes each read the current
 * list and write it back under one mutex, so two concurrent changes do not lose each other.
 */
package org.calteno.yamibo.novel.util.favorite

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.global.GlobalData

/**
 * 已在本地删除、论坛上的删除尚未成功的收藏（墓碑），每条为 "url|tid"，存在 DataStore 里，
 * 之后静默重试（FavoriteVM.retryPendingDeletesQuietly）；刷新合并时也不会把它们加回。
 */
object TombstoneQueueUtil {
    private val key = stringPreferencesKey("favorite_tombstones")
    private val mutex = Mutex()

    /**
     * A missing or unreadable value reads as an empty list.
     */
    suspend fun getPendingEntries(): List<String> =
        GlobalData.dataStore?.data?.first()?.get(key)
            ?.let { runCatching { JSON.parseArray(it, String::class.java) }.getOrNull() }
            ?: emptyList()

    /**
     * distinct keeps the first occurrence, so re-adding an entry neither duplicates nor moves it.
     */
    suspend fun addEntries(entries: Collection<String>) = mutex.withLock { write((getPendingEntries() + entries).distinct()) }

    /**
     * Entries that are not present are ignored.
     */
    suspend fun removeEntries(entries: Collection<String>) = mutex.withLock { write(getPendingEntries() - entries.toSet()) }

    private suspend fun write(entries: List<String>) {
        GlobalData.dataStore?.edit { it[key] = JSON.toJSONString(entries) }
    }
}
