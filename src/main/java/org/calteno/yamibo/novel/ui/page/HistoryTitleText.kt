/*
 * Draws the history page title 浏览历史 in bold 18sp text.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun HistoryTitleText(topBarContentColor: Color) {
    // The color comes from the caller, so it matches the rest of the top bar.
    Text(
        "浏览历史",
        color = topBarContentColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
