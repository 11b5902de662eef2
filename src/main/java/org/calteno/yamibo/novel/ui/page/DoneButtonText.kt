/*
 * Shows the 完成 label in the top bar's content color at 15sp.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DoneButtonText(topBarContentColor: Color) {
    Text(
        "完成",
        color = topBarContentColor,
        fontSize = 15.sp
    )
}
