package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

// Describes a favorite's type and, when known, the forum section it came from.
private fun favoriteTypeDescriptionLines(fav: Favorite): List<String> {
    val forumName = when (fav.sourceFid) {
        "37" -> "百合漫画图源区"
        "30" -> "中文百合漫画区"
        "49" -> "文學區"
        "55" -> "轻小说/译文区"
        "60" -> "TXT小说区"
        // A missing or empty fid gives no forum name, which makes types 1 and 2 show the
        // manual-setting label instead of a section line. Unlisted fids show as the raw "fid="
        // value.
        null, "" -> null
        else -> "fid=${fav.sourceFid}"
    }

    // Type codes are 0 unrecognized, 1 novel, 2 comic and 3 other. Any other value falls to the
    // unknown label.
    return when (fav.type) {
        0 -> listOf("类型：未识别，可手动选择小说、漫画或其他")

        1 -> if (forumName == null) listOf("类型：小说（手动设置）")
        else listOf("类型：小说", "分区：$forumName")

        2 -> if (forumName == null) listOf("类型：漫画（手动设置）")
        else listOf("类型：漫画", "分区：$forumName")

        3 -> listOf("类型：其他（仅从收藏页过滤，不删除论坛收藏）")
        else -> listOf("类型：未知")
    }
}

@Composable
private fun MoreOptionsButton(
    filteredFavorites: List<Favorite>,
    failedUpdateUrls: Set<String>,
    vm: FavoriteVM,
    topBarContentColor: Color
) {
    val hasFilteredFavorites = filteredFavorites.isNotEmpty()
    val hasFailedUpdates = failedUpdateUrls.isNotEmpty()
    var showMoreMenu by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = {
                when {
                    // With failed updates the tap opens the menu instead of toggling manage mode,
                    // so manage mode is then reached only through the first menu item.
                    hasFailedUpdates -> showMoreMenu = true
                    hasFilteredFavorites -> vm.toggleManageMode()
                }
            },
            modifier = Modifier
                .size(44.dp)
                .padding(end = 4.dp),
            enabled = hasFilteredFavorites || hasFailedUpdates
        ) {
            Icon(
                imageVector = if (hasFailedUpdates) Icons.Default.Menu else Icons.Default.Checklist,
                contentDescription = if (hasFailedUpdates) "收藏操作" else "管理收藏",
                modifier = Modifier.size(if (hasFailedUpdates) 24.dp else 23.dp),
                tint = if (hasFilteredFavorites || hasFailedUpdates) {
                    topBarContentColor
                } else {
                    // Dims the tint to match the disabled state when both lists are empty.
                    topBarContentColor.copy(alpha = 0.38f)
                }
            )
        }
        DropdownMenu(
            expanded = showMoreMenu,
            onDismissRequest = { showMoreMenu = false },
            modifier = Modifier
                .width(180.dp)
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // The menu can open with no filtered favorites when only failures exist, so this item
            // stays visible but disabled.
            DropdownMenuItem(
                text = { Text("管理收藏") },
                onClick = {
                    showMoreMenu = false
                    vm.toggleManageMode()
                },
                leadingIcon = { Icon(Icons.Default.Checklist, null, tint = MaterialTheme.colorScheme.onSurface) },
                enabled = hasFilteredFavorites
            )
            if (hasFailedUpdates) {
                // This item only lists the failures, and tapping it just closes the menu.
                DropdownMenuItem(
                    text = { FailedUpdateDetailsText(failedUpdateUrls) },
                    onClick = { showMoreMenu = false },
                    leadingIcon = { Icon(Icons.Default.Warning, null, tint = Color.Unspecified) }
                )
            }
        }
    }
}
