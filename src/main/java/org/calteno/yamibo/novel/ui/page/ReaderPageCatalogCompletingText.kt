/*
 * Renders a small, muted "目录补全中…" (catalog completing) status line as the body of a lazy-list
 * item.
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
 * The LazyItemScope receiver means it can be invoked only where that scope is in hand, such as a
 * lazy-list item block.
 */
internal val ReaderPageCatalogCompletingText: (@Composable LazyItemScope.() -> Unit) = {
    Text(
        "目录补全中…",
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
