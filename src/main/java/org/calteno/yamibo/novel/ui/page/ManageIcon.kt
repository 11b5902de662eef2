/*
 * Draws the checklist icon labeled 管理 for accessibility, tinted with the top-bar content color.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ManageIcon(topBarContentColor: Color) {
    Icon(
        imageVector = Icons.Default.Checklist,
        contentDescription = "管理",
        modifier = Modifier.size(23.dp),
        tint = topBarContentColor
    )
}
