/*
 * Lays out the reader's top bar as one row with three parts: a close icon that calls exitReader, a
 * centered column with the heading and an optional chapter name, and a text button for the
 * original post. The middle column takes whatever width the two buttons leave. The chapter line
 * appears only under a non-blank book title.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 阅读器页面的顶部栏内容 Composable
 *
 * @param statusBarHeight 状态栏高度的偏移量，用于避免内容被状态栏遮挡
 */
@Composable
fun TopBarContent(
    statusBarHeight: Dp,
    exitReader: () -> Unit,
    returnToOriginalPost: () -> Unit,
    showSettings: MutableState<Boolean>,
    currentChapterTitle: String?,
    bookTitle: State<String>
) {
    // The status-bar height is added as top padding ahead of the 8 dp inner padding, so the row
    // starts below the system bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = statusBarHeight)
            .padding(vertical = 8.dp, horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // 左侧退出按钮
        IconButton(onClick = exitReader) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "退出阅读模式",
                modifier = Modifier.size(24.dp)
            )
        }
        // 中间小标题和章节名
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 小标题（书名）
            val displayBookTitle = bookTitle.value.ifBlank {
                // With a blank book title, the chapter title becomes the heading unless it is
                // blank or the literal "footer" marker. For example, an empty book title with
                // chapter "footer" gives "小说阅读".
                currentChapterTitle?.takeIf { it.isNotBlank() && it != "footer" } ?: "小说阅读"
            }
            Text(
                text = displayBookTitle,
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurface
            )
            
            // 显示章节名（排除footer标记）
            val showChapterTitle = currentChapterTitle?.takeIf { 
                // Requiring a non-blank book title keeps the chapter name from showing twice,
                // because a blank book title already moved it into the heading above.
                it.isNotBlank() && it != "footer" && bookTitle.value.isNotBlank() 
            }
            showChapterTitle?.let {
                Text(
                    text = it,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // 右侧原帖按钮
        val onReturnClick = remember(returnToOriginalPost, showSettings) {
            // The remembered instance is kept for each returnToOriginalPost and showSettings pair,
            // so the button gets the same onClick across recompositions until either one changes.
            HideSettingsAction(returnToOriginalPost, showSettings)
        }
        TextButton(onClick = onReturnClick) {
            Text("原帖")
        }
    }
}
