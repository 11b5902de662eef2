/*
 * Supplies a bold, primary-coloured "目录" (catalog) label for Row-scoped content slots.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Same styling as the settings labels; maxLines = 1 keeps it from wrapping in a narrow row.
 */
internal val ReaderPageCatalogLabel: (@Composable RowScope.() -> Unit) = {
    Text(
        text = "目录",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
    )
}
