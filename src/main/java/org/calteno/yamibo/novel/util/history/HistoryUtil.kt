/*
 * Keeps the reading history as one JSON array string in the DataStore and exposes it decoded as a
 * flow. Each change decodes the stored array, applies a list function and encodes the result, all
 * inside a single DataStore edit. Thread identity comes from the tid in either URL form, so
 * different pages of one thread share an entry.
 */
package org.calteno.yamibo.novel.util.history

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.calteno.yamibo.novel.bean.HistoryEntry
import org.calteno.yamibo.novel.global.GlobalData
import org.json.JSONArray
import org.json.JSONObject

/**
 * 浏览历史：保存在应用的 DataStore 中（JSON 数组，最新的在前），仅存本地。
 * A thread read again moves to the top with its latest page url, so each thread is listed once.
 */
object HistoryUtil {
    private val HISTORY_KEY = stringPreferencesKey("browse_history")
    /**
     * Group 1 is the tid= query value; group 2 is the static thread-N-P-1.html form.
     */
    private val TID = Regex("""[?&]tid=(\d+)|thread-(\d+)-\d+-\d+\.html""")

    /** The history, newest first; empty while no DataStore is set. */
    val historyFlow: Flow<List<HistoryEntry>> = flow {
        // With no DataStore set, the flow emits one empty list; unreadable stored text also shows
        // as empty.
        emitAll(GlobalData.dataStore?.data?.map { decode(it[HISTORY_KEY]) } ?: flowOf(emptyList()))
    }.distinctUntilChanged()

    /** A forum thread page: forum.php?mod=viewthread&tid=N… or thread-N-P-1.html. */
    fun isThreadUrl(url: String): Boolean =
        (url.contains("mod=viewthread") || url.contains("thread-")) && threadId(url) != null

    /**
     * The first non-empty group, e.g. thread-42-3-1.html gives 42.
     */
    private fun threadId(url: String): String? =
        TID.find(url)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }

    /** Puts the post on top of the history with the current time, replacing its older entry. */
    suspend fun addOrUpdateHistory(url: String, title: String?, author: String?, section: String?) {
        val entry = HistoryEntry(url, title ?: "", author ?: "", section ?: "", System.currentTimeMillis())
        // Null for a non-thread url; then only an entry with the same url is replaced.
        val tid = threadId(url)
        // Example: history [thread-42-1-1.html, B]; opening forum.php?mod=viewthread&tid=42&page=3
        // gives [that new entry, B].
        edit { list -> listOf(entry) + list.filterNot { it.url == url || (tid != null && threadId(it.url) == tid) } }
    }

    suspend fun deleteEntry(url: String) = edit { list -> list.filterNot { it.url == url } }

    suspend fun batchDelete(urls: List<String>) {
        val set = urls.toSet()
        edit { list -> list.filterNot { it.url in set } }
    }

    suspend fun clearHistory() = edit { emptyList() }

    private suspend fun edit(change: (List<HistoryEntry>) -> List<HistoryEntry>) {
        // Decoding, the change and encoding all run inside one DataStore edit; with no DataStore
        // set, nothing happens.
        GlobalData.dataStore?.edit { it[HISTORY_KEY] = encode(change(decode(it[HISTORY_KEY]))) }
    }

    private fun decode(json: String?): List<HistoryEntry> {
        // Null or empty text is an empty history.
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            val array = JSONArray(json)
            List(array.length()) { i ->
                val o = array.getJSONObject(i)
                HistoryEntry(
                    o.getString("url"), o.optString("title"), o.optString("author"),
                    o.optString("section"), o.optLong("timestamp")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun encode(list: List<HistoryEntry>): String = JSONArray().apply {
        list.forEach {
            put(
                JSONObject().put("url", it.url).put("title", it.title).put("author", it.author)
                    .put("section", it.section).put("timestamp", it.timestamp)
            )
        }
    }.toString()
}
