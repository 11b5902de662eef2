/*
 * Builds the content lambda for a lazy list of history entries grouped by timeline. Each group
 * emits a sticky header, then one card per entry. The selected URL set and manage mode are shared
 * MutableStates that pass down to every row, so changes made in one row reach all rows and the
 * caller.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import org.calteno.yamibo.novel.bean.HistoryEntry

/**
 * Compose requires keys to be unique across the whole lazy list. Group labels and entry keys share
 * that space, so a duplicate label or entry key throws at runtime.
 */
@OptIn(ExperimentalFoundationApi::class)
internal fun historyGroups(
    grouped: List<TimelineGroup>,
    pageBackground: Color,
    selectedUrls: MutableState<Set<String>>,
    navController: NavController,
    isManageMode: MutableState<Boolean>,
    scope: CoroutineScope
): LazyListScope.() -> Unit = {
    grouped.forEach { group ->
        stickyHeader(key = group.label) {
            HistoryGroupHeader(pageBackground, group)
        }

        items(
            items = group.entries,
            key = { it.key }
        ) { entry: HistoryEntry ->
            val isSelected = entry.url in selectedUrls.value
            // Selection is matched by URL, not by entry key, so entries with the same URL show as
            // selected together.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.tertiary,
                tonalElevation = 1.dp
            ) {
                // The row gets the MutableStates themselves rather than their values, so it can
                // change the selection and the manage mode directly.
                HistoryEntryRow(
                    entry = entry,
                    isSelected = isSelected,
                    isManageMode = isManageMode,
                    selectedUrls = selectedUrls,
                    navController = navController,
                    scope = scope
                )
            }
        }
    }
}
