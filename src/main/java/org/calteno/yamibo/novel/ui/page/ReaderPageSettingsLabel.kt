/*
 * Supplies a bold, primary-coloured "设置" (settings) label for Row-scoped content slots.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * It matches NativeMangaPageSettingsLabel except for maxLines = 1, which keeps the text on a
 * single line.
 */
internal val ReaderPageSettingsLabel: (@Composable RowScope.() -> Unit) = {
    Text(
        text = "设置",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
    )
}
