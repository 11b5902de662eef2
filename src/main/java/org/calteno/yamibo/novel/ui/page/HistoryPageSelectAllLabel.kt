/*
 * Chooses between the select-all and deselect-all text based on allSelected, at the same 15sp as
 * the delete label.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.HistoryPageSelectAllLabel(allSelected: Boolean) {
    Text(if (allSelected) "取消全选" else "全选", fontSize = 15.sp)
}
