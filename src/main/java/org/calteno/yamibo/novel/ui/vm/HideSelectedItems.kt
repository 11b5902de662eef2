/*
 * Hides the given favorites through FavoriteUtil, then empties the UI selection.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

/** 将选中项标记为隐藏并清空选择 */
internal suspend fun FavoriteVM.hideSelectedItems(itemsToHide: Set<String>) {
    FavoriteUtil.updateHiddenStatus(itemsToHide, true)
    // Runs only after the hidden-status update returns, and applies the state change on
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        _uiState.update { it.copy(selectedItems = emptySet()) }
    }
}
