/*
 * Applies a user-chosen type to a favorite. It first swaps the updated copy into allFavorites
 * under stateMutex, then saves it and drops the cached update-check profiles for its URL in all
 * three checkers. Last, it shows the toast on the main dispatcher.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.updateCheck.MangaUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.NovelUpdateCheckUtil
import org.calteno.yamibo.novel.util.updateCheck.OtherUpdateCheckUtil

internal suspend fun FavoriteVM.setFavoriteTypeManuallyCoroutine(
    fav: Favorite,
    type: Int,
    onToast: (String) -> Unit
) {
    // Clearing detectedType makes manualType the only type the copy carries.
    val newFav = fav.copy(manualType = type, detectedType = null)
    stateMutex.withLock {
        // Entries are matched by URL, so every entry sharing newFav's URL is replaced and all
        // others are kept as they are.
        allFavorites = allFavorites.map {
            if (it.url == newFav.url) newFav else it
        }
    }
    FavoriteUtil.updateFavoriteSuspend(newFav)
    // Drop cached update-check profiles so the new type is picked up
    NovelUpdateCheckUtil.removeProfileSuspend(newFav.url)
    MangaUpdateCheckUtil.removeProfileSuspend(newFav.url)
    OtherUpdateCheckUtil.removeProfileSuspend(newFav.url)
    withContext(Dispatchers.Main) {
        setFavoriteTypeManuallyToast(type, onToast)
    }
}
