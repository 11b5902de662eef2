/*
 * Renders a muted "未找到匹配的章节" (no matching chapter found) message as the body of a lazy-list item.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The bodyMedium style and 16dp vertical padding make it larger than the catalog-completing line,
 * which uses bodySmall and 12dp.
 */
internal val ReaderPageNoMatchingChapterText: (@Composable LazyItemScope.() -> Unit) = {
    Text(
        "未找到匹配的章节",
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}
