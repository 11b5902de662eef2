/*
 * Draws a fixed-size trash icon button that hands taps straight to the caller's onDeleteAll
 * callback, with the enabled flag controlling both clickability and the icon colour.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 删除所有收藏按钮。
 *
 * 不可用时图标以半透明的次要颜色显示。
 */
@Composable
fun FavoriteDeleteAllButton(
    enabled: Boolean,
    onDeleteAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passing enabled here stops IconButton from invoking onDeleteAll while disabled, so the
    // caller does not need its own guard.
    IconButton(
        onClick = onDeleteAll,
        modifier = modifier.size(40.dp),
        enabled = enabled,
    ) {
        // The explicit tint uses the error colour only while deletion is possible; otherwise it
        // uses onSurfaceVariant at 0.38 alpha.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "删除所有收藏",
            modifier = Modifier.size(23.dp),
            tint = if (enabled) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        )
    }
}
