/*
 * Renders a row of four bulk-management controls for favorites: a select-all toggle, hide, show
 * and delete. Selection is read from the selectedItems set passed in, keyed by each Favorite's
 * url. Changes go through favoriteVM, either by assigning its selectedItems or by calling its hide
 * and unhide methods. Delete removes nothing here: it only raises the shared
 * showDeleteConfirmDialog flag, which a caller-held dialog can observe. Composable callers use an
 * instance by invoking it like a function.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.calteno.yamibo.novel.R
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

/**
 * Select-all and its toggled state consider only the favorites in searchedFavoriteList, not any
 * wider collection.
 */
internal class FavoriteManageRowContent(
    private val searchedFavoriteList: List<Favorite>,
    private val selectedItems: Set<String>,
    private val favoriteVM: FavoriteVM,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val colorScheme = MaterialTheme.colorScheme
        val onSurfaceVariantColor = colorScheme.onSurfaceVariant
        val errorColor = colorScheme.error
        // This is true only when the list is non-empty and every listed url is selected, and the
        // size check short-circuits before the per-item scan. With 3 listed and 2 selected, it is
        // false without scanning. With 3 listed, all selected, plus 1 extra url, it is true,
        // because extra selections don't count against it. An empty list gives false.
        val isAllSelected =
            searchedFavoriteList.isNotEmpty() &&
                selectedItems.size >= searchedFavoriteList.size &&
                searchedFavoriteList.all { selectedItems.contains(it.url) }
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ManageActionButton(
                text = if (isAllSelected) "取消" else "全选",
                color = onSurfaceVariantColor,
                onClick = {
                    favoriteVM.selectedItems = if (isAllSelected) setOf() else
                        searchedFavoriteList.map { it.url }.toSet()
                }
            ) {
                Icon(
                    imageVector = Icons.Default.SelectAll,
                    contentDescription = "全选",
                    modifier = Modifier.size(20.dp),
                    tint = onSurfaceVariantColor
                )
            }

            ManageActionButton(
                text = "隐藏",
                color = onSurfaceVariantColor,
                onClick = { favoriteVM.hideSelectedItems() }
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_visibility_off),
                    contentDescription = "隐藏",
                    modifier = Modifier.size(20.dp),
                    tint = onSurfaceVariantColor
                )
            }

            ManageActionButton(
                text = "显示",
                color = onSurfaceVariantColor,
                onClick = { favoriteVM.unhideSelectedItems() }
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_visibility),
                    contentDescription = "显示",
                    modifier = Modifier.size(20.dp),
                    tint = onSurfaceVariantColor
                )
            }

            ManageActionButton(
                text = "删除",
                color = errorColor,
                onClick = { if (selectedItems.isNotEmpty()) showDeleteConfirmDialog.value = true }
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "删除",
                    modifier = Modifier.size(20.dp),
                    tint = errorColor
                )
            }
        }
    }
}
