/*
 * Shows a dialog listing the forum items held by ForumBlocklistManager, narrowed by a text query
 * and a type tab, with buttons to close it or clear the whole list. Items come from the manager's
 * state flow through collectAsState. They are filtered in a remembered block keyed on the items,
 * the query and the type, and the result goes to ForumBlocklistContent, which supplies the
 * LazyColumn content. The query is one MutableState object handed to both the search decoration
 * and the list content, so a change made by either one reruns the filter. blockedItemPostUrl
 * builds a link for an item by its type, and TypeFilterTabs draws the pill-shaped type selector.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.DarkThemeColors
import org.calteno.yamibo.novel.util.YamiboPostLinkUtil
import org.calteno.yamibo.novel.util.forum.ForumBlockedItem
import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager

@Composable
fun ForumBlocklistDialog(
    onDismiss: () -> Unit,
    onOpenPost: (String) -> Unit = {},
) {
    // Any change to the manager's items recomposes the dialog, and the new list invalidates the
    // remembered filter below.
    val items by ForumBlocklistManager.items.collectAsState()
    // The state object is kept instead of a delegated var because the same holder is passed to
    // SearchDecoration and ForumBlocklistContent.
    val queryState = remember { mutableStateOf("") }
    val query = queryState.value
    // "all" is a filter value that no item type carries. The other values must equal the item.type
    // strings and the tab values in TypeFilterTabs.
    var type by remember { mutableStateOf("all") }
    // The filter reruns only when items, query or type change. It trims the query, and a blank
    // query matches every item of the chosen type. Otherwise an item is kept if its id, title,
    // author name or author uid contains the query, ignoring case. For example, type "thread" with
    // query " Abc " keeps only thread items where one of those fields contains "abc" in any case.
    val filtered = remember(items, query, type) {
        val q = query.trim()
        items.filter { item ->
            (type == "all" || item.type == type) &&
                (q.isBlank() ||
                    item.id.contains(q, ignoreCase = true) ||
                    item.title.contains(q, ignoreCase = true) ||
                    item.authorName.contains(q, ignoreCase = true) ||
                    item.authorUid.contains(q, ignoreCase = true))
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurface,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("完成")
            }
        },
        dismissButton = {
            if (items.isNotEmpty()) {
                // The clear button only appears while the list is non-empty. Clearing the manager
                // empties the items, which removes this button on the next composition.
                TextButton(onClick = { ForumBlocklistManager.clear() }) {
                    Text("清空")
                }
            }
        },
        title = {
            Text("屏蔽记录")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The interaction source is remembered and given to both the field and its
                // decoration, so the decoration sees the same focus and press events as the field.
                val searchInteractionSource = remember { MutableInteractionSource() }
                BasicTextField(
                    value = query,
                    onValueChange = { queryState.value = it },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                    ),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    interactionSource = searchInteractionSource,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp),
                    decorationBox = { inner ->
                        SearchDecoration(searchInteractionSource, queryState)(inner)
                    },
                )
                // The tabs use the same 42.dp height as the search field, so both rows line up.
                TypeFilterTabs(
                    selected = type,
                    onSelect = { type = it },
                    height = 42.dp,
                )
                // Capping the height at 250.dp makes a long blocklist scroll inside the dialog
                // instead of stretching it.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 250.dp),
                    content = ForumBlocklistContent(filtered, queryState, onOpenPost),
                )
            }
        },
    )
}

/**
 * Returns null for any type other than "user", "thread" or "post". For example, a thread item with
 * id "123" gives the viewthread URL with tid=123, which is then passed through normalizePostUrl. A
 * user item with id "42" returns the profile URL with uid=42 unchanged.
 */
internal fun blockedItemPostUrl(item: ForumBlockedItem): String? {
    // Profile links are used as-is; only thread and post links are normalized.
    if (item.type == "user") {
        return "https://bbs.yamibo.com/home.php?mod=space&uid=${item.id}&do=profile&mobile=2"
    }
    // For an unknown type the when yields null, so the ?.let skips normalization and null is
    // returned.
    return when (item.type) {
        "thread" -> "https://bbs.yamibo.com/forum.php?mod=viewthread&tid=${item.id}"
        "post" -> "https://bbs.yamibo.com/forum.php?mod=redirect&goto=findpost&pid=${item.id}"
        else -> null
    }?.let(YamiboPostLinkUtil::normalizePostUrl)
}

@Composable
private fun TypeFilterTabs(
    selected: String,
    onSelect: (String) -> Unit,
    height: Dp,
) {
    // colors is non-null only in dark mode. Each color below then comes either from the fixed
    // CLASSIC palette or from the current MaterialTheme scheme.
    val colors = if (GlobalData.isDarkMode.collectAsState().value) DarkThemeColors.CLASSIC else null
    val trackColor = if (colors != null) {
        colors.surfaceVariant
    } else {
        MaterialTheme.colorScheme.primaryContainer
    }
    val trackBorderColor = if (colors != null) {
        colors.outline.copy(alpha = 0.85f)
    } else {
        MaterialTheme.colorScheme.outline.copy(alpha = 0.7f)
    }
    val selectedContainerColor = if (colors != null) {
        colors.primary.copy(alpha = 0.32f)
    } else {
        MaterialTheme.colorScheme.surface
    }
    val selectedContentColor = if (colors != null) {
        Color.White
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    val unselectedContentColor = if (colors != null) {
        colors.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.82f)
    }
    val selectedBorderColor = if (colors != null) {
        colors.primary.copy(alpha = 0.95f)
    } else {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
    }
    // Each pair is a label and a filter value, and the list order is the order the tabs appear on
    // screen.
    val tabs = listOf(
        "全部" to "all",
        "主题" to "thread",
        "楼层" to "post",
        "用户" to "user",
    )
    // The 999.dp radius rounds both ends fully into a pill. The clip comes before the background
    // so the track fill takes that shape, and the 3.dp padding insets the tabs inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(999.dp))
            .background(trackColor)
            .border(1.dp, trackBorderColor, RoundedCornerShape(999.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) splits the track width equally among the four tabs.
        tabs.forEach { (label, value) ->
            val isSelected = selected == value
            // Only the selected tab gets a fill and a border; the other tabs stay transparent so
            // the track color shows through. Tapping any tab reports its value, including the one
            // already selected.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable { onSelect(value) },
                shape = RoundedCornerShape(999.dp),
                color = if (isSelected) selectedContainerColor else Color.Transparent,
                contentColor = if (isSelected) selectedContentColor else unselectedContentColor,
                border = if (isSelected) BorderStroke(1.dp, selectedBorderColor) else null,
                shadowElevation = 0.dp,
                tonalElevation = 0.dp,
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
