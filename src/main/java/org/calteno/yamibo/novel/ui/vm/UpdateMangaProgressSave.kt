/*
 * Saves an already-updated favorite through FavoriteUtil and leaves allFavorites and UI state
 * untouched.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

internal suspend fun FavoriteVM.updateMangaProgressSave(updatedFav: Favorite) {
    FavoriteUtil.updateFavoriteSuspend(updatedFav)
}
