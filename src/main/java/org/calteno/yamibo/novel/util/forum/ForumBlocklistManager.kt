/*
 * Holds blocked threads, posts and users in StateFlows mirrored to the DataStore, plus a queue of
 * user add and remove actions for the forum's blacklist page. load resets the initialization
 * signal, then runs loadForumBlocklist and syncRemote(false) in order on an IO scope. syncRemote
 * sends the queued actions through the blacklist form and reloads the page. It then replaces every
 * local user item with the forum's list, keeping thread and post items. persistState writes items,
 * queue and uid in one DataStore edit before updating the in-memory copies.
 */
package org.calteno.yamibo.novel.util.forum

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONObject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.jsoup.Jsoup

/** A blocked thread, post or user (type "thread", "post" or "user"). */
data class ForumBlockedItem(
    val type: String,
    val id: String,
    val title: String,
    val authorUid: String,
    val authorName: String,
)

/** A change to the forum's own blacklist not yet sent ("add" or "remove"). */
data class PendingUserAction(val action: String, val uid: String, val username: String)

/**
 * The blocked threads, posts and users ("屏蔽帖子"), kept in the DataStore; blocked users are
 * also the forum's own blacklist, which the pending user actions are sent to.
 */
object ForumBlocklistManager {
    /**
     * SupervisorJob keeps one failed background write from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private const val BLACKLIST_PAGE = "home.php?mod=space&do=friend&view=blacklist"

    internal val enabledKey: Preferences.Key<String> = stringPreferencesKey("forum_blocklist_enabled")
    internal val itemsKey: Preferences.Key<String> = stringPreferencesKey("forum_blocklist_items")
    internal val pendingUserActionsKey: Preferences.Key<String> = stringPreferencesKey("forum_blocklist_pending_users")
    internal val remoteUidKey: Preferences.Key<String> = stringPreferencesKey("forum_blocklist_remote_uid")

    internal val _items = MutableStateFlow<List<ForumBlockedItem>>(emptyList())
    val items: StateFlow<List<ForumBlockedItem>> = _items
    internal val _enabled = MutableStateFlow(true)
    val enabled: StateFlow<Boolean> = _enabled
    internal val pendingUserActions = MutableStateFlow<List<PendingUserAction>>(emptyList())
    internal val writeMutex = Mutex()
    internal var initialization = CompletableDeferred<Unit>()
    /**
     * Empty when unknown; syncRemote stores only a positive decimal uid here.
     */
    internal var remoteUid: String = ""
    /**
     * Time and login-cookie hash of the last successful sync; together they let syncRemote skip a
     * repeat within a minute.
     */
    internal var lastRemoteSyncAt: Long = 0L
    internal var lastRemoteAuthHash: String? = null

    /** Reads the stored list (at the app's start), then syncs the users with the forum. */
    fun load() {
        // Only a completed deferred is replaced. A still-pending one is reused, so code already
        // waiting on it is not left behind.
        if (initialization.isCompleted) initialization = CompletableDeferred()
        scope.launch {
            loadForumBlocklist()
            syncRemote(false)
        }
    }

    fun setEnabled(enabled: Boolean) {
        // The flow changes at once; the stored value follows in the background.
        _enabled.value = enabled
        scope.launch { setForumBlocklistEnabled(enabled) }
    }

    fun clear() {
        scope.launch { clearBlocklist() }
    }

    fun remove(type: String, id: String) {
        // Trimmed so stray spaces do not stop a match; the type then picks the user path or the
        // thread/post path.
        val normalizedType = type.trim()
        val normalizedId = id.trim()
        scope.launch {
            if (normalizedType == "user") removeForumUser(normalizedId) else removeForumBlockedItem(normalizedType, normalizedId)
        }
    }

    internal suspend fun persistItems(items: List<ForumBlockedItem>) =
        persistState(items, pendingUserActions.value, remoteUid)

    internal suspend fun persistState(
        items: List<ForumBlockedItem>,
        pending: List<PendingUserAction>,
        remoteUid: String = this.remoteUid,
    ) {
        // The DataStore is written before the flows change. With no DataStore set, only the
        // in-memory state changes.
        GlobalData.dataStore?.edit { writePersistedState(it, items, pending, remoteUid) }
        _items.value = items
        pendingUserActions.value = pending
        this.remoteUid = remoteUid
    }

    /** The last action for a uid wins. */
    internal fun mergePendingActions(
        existing: List<PendingUserAction>,
        added: List<PendingUserAction>,
    ): List<PendingUserAction> {
        // Example: existing [add 5, remove 7] and added [remove 5, add 5] give [remove 7, add 5].
        // Every existing action for an added uid is dropped, and associateBy keeps the last added
        // action per uid.
        val addedUids = added.map { it.uid }.toSet()
        return existing.filter { it.uid !in addedUids } + added.associateBy { it.uid }.values
    }

    /**
     * Sends the pending user actions to the forum's blacklist, then takes the users from it.
     * Without a login (or without [force], when the same login synced in the last minute) nothing
     * is asked.
     */
    internal suspend fun syncRemote(force: Boolean) {
        // Only a cookie containing _auth= yields a hash. Without one, the one-minute skip never
        // applies, and a page lacking the blacklist form then ends the sync.
        val authHash = GlobalData.currentCookie.takeIf { it.contains("_auth=") }?.hashCode()?.toString()
        // Example: same login, last sync 30 000 ms ago means skipped; 61 000 ms ago means the sync
        // runs.
        if (!force && authHash != null && authHash == lastRemoteAuthHash &&
            System.currentTimeMillis() - lastRemoteSyncAt < 60_000
        ) return
        try {
            var page = Jsoup.parse(YamiboRetrofit.getText(BLACKLIST_PAGE))
            // A page without the blacklist form ends the sync with no changes.
            val form = page.selectFirst("form#blackform") ?: return
            val formhash = form.selectFirst("input[name=formhash]")?.attr("value").orEmpty()
            // A snapshot of the queue being sent; actions queued meanwhile stay for the next sync.
            val sent = pendingUserActions.value
            // The forum's replies are not checked per action; the reloaded user list is what gets
            // stored.
            for (action in sent) {
                if (action.action == "add") {
                    YamiboRetrofit.postForm(
                        form.attr("action"),
                        listOf("formhash" to formhash, "username" to action.username, "blacklistsubmit" to "true")
                    )
                } else {
                    YamiboRetrofit.getText(
                        "home.php?mod=spacecp&ac=friend&op=blacklist&subop=delete&uid=${action.uid}&formhash=$formhash"
                    )
                }
            }
            // Reloaded only when something was sent, so the list read below includes those
            // changes.
            if (sent.isNotEmpty()) page = Jsoup.parse(YamiboRetrofit.getText(BLACKLIST_PAGE))
            // Read from the page's script text; anything but a positive number is stored as empty
            // below.
            val uid = Regex("discuz_uid = '(\\d+)'").find(page.html())?.groupValues?.get(1).orEmpty()
            val users = page.select("#friend_ul li[data-uid]").map { li ->
                val name = li.selectFirst("h4 a")?.text().orEmpty()
                // For users, id and authorUid are both the data-uid, and title and authorName are
                // both the name.
                ForumBlockedItem("user", li.attr("data-uid"), name, li.attr("data-uid"), name)
            }
            writeMutex.withLock {
                // Under writeMutex, and only the sent actions leave the queue, so a change made
                // during the sync is not overwritten.
                val left = pendingUserActions.value.filter { it !in sent }
                // Thread and post items are kept; all user items are replaced by the forum's list.
                persistState(_items.value.filterNot { it.type == "user" } + users, left, uid.takeIf { it.matches(Regex("[1-9]\\d*")) }.orEmpty())
            }
            // Set only after success, so a failed sync is tried again on the next call.
            lastRemoteSyncAt = System.currentTimeMillis()
            lastRemoteAuthHash = authHash
        } catch (e: Exception) {
            // On any error the stored state and queue stay as they were, so unsent or unconfirmed
            // actions are sent again next time.
            e.printStackTrace()
        }
    }

    /**
     * Non-object entries are skipped and missing fields become empty strings; null or malformed
     * JSON gives an empty list.
     */
    internal fun parseItems(json: String?): List<ForumBlockedItem> = runCatching {
        JSON.parseArray(json).filterIsInstance<JSONObject>().map {
            ForumBlockedItem(
                it.getString("type").orEmpty(), it.getString("id").orEmpty(), it.getString("title").orEmpty(),
                it.getString("authorUid").orEmpty(), it.getString("authorName").orEmpty()
            )
        }
    }.getOrNull() ?: emptyList()

    /**
     * Same rules as parseItems: bad JSON gives an empty list, missing fields become empty strings.
     */
    internal fun parsePendingActions(json: String?): List<PendingUserAction> = runCatching {
        JSON.parseArray(json).filterIsInstance<JSONObject>().map {
            PendingUserAction(it.getString("action").orEmpty(), it.getString("uid").orEmpty(), it.getString("username").orEmpty())
        }
    }.getOrNull() ?: emptyList()
}
