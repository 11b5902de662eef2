/*
 * Draws one history entry as a row holding the title, an info line made of author and section, and
 * a formatted time. The shared manage-mode flag decides what surrounds the text: a selection
 * checkbox on the left in manage mode, or a delete button on the right otherwise. The selected-URL
 * state goes to the click and checkbox handlers, and the coroutine scope goes only to the delete
 * handler. HistoryEntryRow is the entry point and only reorders its arguments for
 * HistoryEntryItem.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import org.calteno.yamibo.novel.bean.HistoryEntry

/**
 * The row of one entry in the history list (HistoryGroups places it in its card).
 */
@Composable
internal fun HistoryEntryRow(
    entry: HistoryEntry,
    isSelected: Boolean,
    isManageMode: MutableState<Boolean>,
    selectedUrls: MutableState<Set<String>>,
    navController: NavController,
    scope: CoroutineScope
) = HistoryEntryItem(isSelected, entry, navController, isManageMode, selectedUrls, scope)

/**
 * isSelected comes from the caller rather than being read from selectedUrlsState here, so both
 * must reflect the same state for the checkbox to match the selection.
 */
@Composable
private fun HistoryEntryItem(isSelected: Boolean, entry: HistoryEntry, navController: NavController, isManageModeState: MutableState<Boolean>, selectedUrlsState: MutableState<Set<String>>, scope: CoroutineScope) {
    // In manage mode a click toggles the selection, otherwise it opens the entry
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = HistoryEntryClickAction(isSelected, entry, navController, isManageModeState, selectedUrlsState)).padding(14.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Reading isManageModeState.value during composition makes the row recompose when the mode
        // flips, which swaps the checkbox and the delete button.
        if (isManageModeState.value) {
            Checkbox(checked = isSelected, onCheckedChange = HistoryEntrySelectionToggle(isSelected, entry, selectedUrlsState), modifier = Modifier.padding(end = 12.dp))
        }
        // weight(1f) gives the text column all the width left over by the checkbox or delete
        // button, so a long title ellipsizes instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1.0f)) {
            Text(text = entry.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Joins only the non-blank parts: author "A" with section "S" gives "A · S", a
                // blank author with section "S" gives "S", and two blank parts give an empty
                // string.
                val infoText = buildString {
                    if (entry.author.isNotBlank()) {
                        append(entry.author)
                    }
                    if (entry.author.isNotBlank() && entry.section.isNotBlank()) {
                        append(" · ")
                    }
                    if (entry.section.isNotBlank()) {
                        append(entry.section)
                    }
                }
                // When both author and section are blank the info Text is skipped and only the
                // time is shown.
                if (infoText.isNotBlank()) {
                    // weight with fill set to false lets long info text shrink and ellipsize
                    // without stretching short text, so the time stays right after it.
                    Text(
                        text = infoText,
                        modifier = Modifier.weight(1f, false),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // This spacer is kept even when the info text is skipped, so the time is then
                // indented by 8dp.
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = formatEntryTime(entry.timestamp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    fontSize = 12.sp
                )
            }
        }
        if (!isManageModeState.value) {
            Spacer(modifier = Modifier.width(8.dp))
            IconButton(onClick = HistoryEntryDeleteAction(scope, entry), modifier = Modifier.size(32.dp), content = { Icon(Icons.Default.Delete, "删除", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(16.dp)) })
        }
    }
}
