/*
 * Renders one row of the favorites list and the small "checking" capsule it can show. FavoriteItem
 * first folds type, reading progress, local cache and hidden state into a short details line,
 * dropping any part that does not apply. It then lays out an optional selection checkbox, the
 * title and details, and the end markers for checking, update, failure, refresh and pin. The
 * capsule is not called directly: it reaches the row through the shared AutoCheckCapsuleContent
 * lambda that AnimatedVisibility shows while a check runs.
 */
package org.calteno.yamibo.novel.item

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.ui.page.formatFileSize
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

/** 收藏项正在检查更新时显示的小胶囊。 */
@Composable
fun AutoCheckCapsule() {
    Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 10 dp indeterminate spinner, sized to sit inside the 11 sp label's line.
            CircularProgressIndicator(modifier = Modifier.size(10.dp), strokeWidth = 1.5.dp)
            Text("检查中", modifier = Modifier.padding(start = 4.dp), fontSize = 11.sp)
        }
    }
}

/**
 * 收藏列表的一行：标题，类型、阅读进度与本地缓存（小说页数或漫画图片数与大小），
 * 检查中、有更新、检查失败与置顶的标记。[onPinnedClick] 不为 null 时行尾显示刷新按钮。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoriteItem(
    title: String,
    lastView: Int,
    lastPage: Int,
    lastChapter: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    isInManageMode: Boolean = false,
    isSelected: Boolean = false,
    isHidden: Boolean = false,
    type: Int = 0,
    cacheInfo: FavoriteVM.CacheInfo? = null,
    mangaCachedPages: Int = 0,
    mangaCacheBytes: Long = 0L,
    hasUpdate: Boolean = false,
    isUpdateCheckFailed: Boolean = false,
    isCheckingUpdate: Boolean = false,
    isPinned: Boolean = false,
    onPinnedClick: (() -> Unit)? = null,
) {
    // listOfNotNull drops every null part, so the line shows only what applies. For manga,
    // lastPage counts from 0: lastPage 4 shows "读到第 5 张", and 0 shows nothing. For other types,
    // lastView 1 with a blank chapter shows nothing; trim removes the trailing space when the
    // chapter is blank. The manga image cache is used only when mangaCachedPages > 0; otherwise
    // cacheInfo is shown when present, whatever the type.
    val details = listOfNotNull(
        when (type) {
            1 -> "小说"
            2 -> "漫画"
            else -> null
        },
        if (type == 2) lastPage.takeIf { it > 0 }?.let { "读到第 ${it + 1} 张" }
        else lastView.takeIf { it > 1 || lastChapter.isNotBlank() }?.let { "读到第 $it 页 $lastChapter".trim() },
        if (type == 2 && mangaCachedPages > 0) "已缓存 $mangaCachedPages 张 · ${formatFileSize(mangaCacheBytes)}"
        else cacheInfo?.let { "已缓存 ${it.pageCount} 页 · ${formatFileSize(it.totalBytes)}" },
        if (isHidden) "已隐藏" else null,
    )
    // Clicks are attached before the padding, so the padded area also responds. Alpha 0.5 dims
    // hidden favorites without removing them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .alpha(if (isHidden) 0.5f else 1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Ticking the box calls onClick, so it behaves like tapping the row.
        if (isInManageMode) Checkbox(checked = isSelected, onCheckedChange = { onClick() })
        // The weight gives the text every width the end markers leave free, so those markers stay
        // at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 15.sp)
            if (details.isNotEmpty()) {
                Text(
                    details.joinToString(" · "),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The capsule fades in and out instead of making the row jump when a check starts or ends.
        AnimatedVisibility(visible = isCheckingUpdate, content = AutoCheckCapsuleContent)
        if (hasUpdate) Text("有更新", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
        if (isUpdateCheckFailed) Text("更新失败", fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
        // The refresh button exists only when a callback is given.
        if (onPinnedClick != null) {
            IconButton(onClick = onPinnedClick, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Refresh, contentDescription = "重新检查更新", modifier = Modifier.size(18.dp))
            }
        }
        if (isPinned) {
            Icon(
                Icons.Filled.PushPin,
                contentDescription = "已置顶",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
