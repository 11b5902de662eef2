/*
 * Fills a LazyColumn with a forum blocklist. The class is itself a function on LazyListScope, so
 * an instance can be passed as list content. An empty list produces a single item built from the
 * search state. Otherwise each entry becomes a row showing a type label, a title, a subtitle and a
 * remove control. Tapping the row runs OpenPostAction with onOpenPost, and the remove control runs
 * RemoveBlockedItemAction; both actions are remembered per item.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.forum.ForumBlockedItem

internal class ForumBlocklistContent(
    private val visibleItems: List<ForumBlockedItem>,
    private val searchState: MutableState<String>,
    private val onOpenPost: (String) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        if (visibleItems.isEmpty()) {
            lazyColumn.item {
                ForumBlocklistEmptyItem(searchState)
            }
        } else {
            // Each key joins type and id, so a thread and a user that share id 42 get the distinct
            // keys "thread:42" and "user:42". Lazy list keys must be unique, so the same type and
            // id must not appear twice in visibleItems.
            lazyColumn.items(
                count = visibleItems.size,
                key = { index -> "${visibleItems[index].type}:${visibleItems[index].id}" }
            ) { index ->
                val item = visibleItems[index]
                // The first matching branch wins. User entries show their own id as a UID. Other
                // entries show the author name with the UID, then the name alone, then the UID
                // alone, and finally the entry id. For example, a blank name with authorUid "7"
                // gives "UID 7".
                val subtitle = when {
                    item.type == "user" -> "UID ${item.id}"
                    item.authorName.isNotBlank() && item.authorUid.isNotBlank() -> {
                        "${item.authorName}（UID ${item.authorUid}）"
                    }

                    item.authorName.isNotBlank() -> item.authorName
                    item.authorUid.isNotBlank() -> "UID ${item.authorUid}"
                    else -> "ID ${item.id}"
                }
                // Keyed on both item and onOpenPost, so the action is rebuilt only when one of
                // them changes, not on every recomposition.
                val openPost = remember(item, onOpenPost) { OpenPostAction(item, onOpenPost) }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = openPost)
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An unrecognised type gets an empty label, but the spacer after it still
                    // reserves 8dp.
                    val typeText = when (item.type) {
                        "thread" -> "主题"
                        "post" -> "楼层"
                        "user" -> "用户"
                        else -> ""
                    }
                    Text(
                        text = typeText,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.width(8.dp))
                    // The weight gives this column all the width left over, so long text is
                    // ellipsized rather than pushing the remove control off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        // A blank title falls back to the entry id.
                        Text(
                            text = item.title.ifBlank { item.id },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Removes this entry from the blocklist
                    val remove = remember(item) { RemoveBlockedItemAction(item) }
                    // This inner clickable handles its own tap, so pressing the remove text does
                    // not also trigger the row's open action.
                    Text(
                        text = "移除",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                        modifier = Modifier
                            .clickable(onClick = remove)
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}
