/*
 * Draws the 24 dp search icon for the favorites top bar. It is tinted with the theme primary color
 * while a search is active, and with the passed content color otherwise.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SearchIconContent(
    private val isSearching: Boolean,
    private val topBarContentColor: Color,
) {
    /**
     * Only the tint depends on isSearching, which is fixed when the instance is built, so a new
     * instance is needed when it changes.
     */
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "搜索收藏",
            modifier = Modifier.size(24.dp),
            tint = if (isSearching) MaterialTheme.colorScheme.primary else topBarContentColor,
        )
    }
}
