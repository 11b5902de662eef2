/*
 * Renders the chapter title as a single centered line of small text, colored for a
 * secondary-container background, ending in an ellipsis when it is too long.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ChapterTitleText(dynamicChapterTitle: MutableState<String>) {
    // The state's value is read during composition, so any write to dynamicChapterTitle recomposes
    // this text with the new title.
    Text(
        text = dynamicChapterTitle.value,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
