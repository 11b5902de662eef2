/*
 * Shows the placeholder row of a blocklist's lazy list, picking its text from the search state,
 * and exposes it as an extension on LazyItemScope.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyListItem(private val searchState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Blank counts as no search: an empty or whitespace-only query shows the nothing-blocked
        // text, and any other query shows the no-match text, because the list is only empty after
        // a search when nothing matched.
        Text(
            text = if (searchState.value.isBlank()) "暂无屏蔽项" else "未找到匹配项",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** The row a blocklist shows when nothing is blocked, or nothing matches the search. */
@Composable
internal fun LazyItemScope.ForumBlocklistEmptyItem(searchState: MutableState<String>) = EmptyListItem(searchState)(this)
