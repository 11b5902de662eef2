/*
 * Draws a timeline group's label as a full-width header inside a lazy list item, using small
 * semibold text in the primary color. The caller supplies the background color, so the header can
 * match the page behind it.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.HistoryGroupHeader(
    pageBackground: Color,
    group: TimelineGroup
) {
        // The Surface spans the full width and is filled with the page background, so any rows
        // drawn beneath the header are covered rather than showing through its padding.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = pageBackground,
            content = {
                Text(
                    text = group.label,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
                )
            }
        )
    }
