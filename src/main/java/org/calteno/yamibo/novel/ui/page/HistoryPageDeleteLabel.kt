/*
 * Draws the delete button's label as an icon, a 4dp gap and the text. Both the icon and the text
 * use the error color once any URL is selected, and onSurfaceVariant while the selection is empty.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.HistoryPageDeleteLabel(selectedUrls: MutableState<Set<String>>) {
    // A null content description marks the icon as decorative for accessibility, because the text
    // beside it carries the meaning.
    Icon(
        Icons.Default.Delete, null, Modifier.size(18.dp),
        if (selectedUrls.value.isNotEmpty()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.width(4.dp))
    // Both color checks read selectedUrls.value, so the label recomposes whenever the selection
    // changes.
    Text(
        "删除",
        color = if (selectedUrls.value.isNotEmpty()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 15.sp
    )
}
