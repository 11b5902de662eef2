/*
 * Clears the hidden flag for the given items in storage, then empties the UI selection on the main
 * dispatcher.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

internal suspend fun FavoriteVM.unhideSelectedItemsCoroutine(itemsToUnhide: Set<String>) {
    FavoriteUtil.updateHiddenStatus(itemsToUnhide, false)
    withContext(Dispatchers.Main) {
        unhideSelectedItemsUiUpdate()
    }
}
