/*
 * Brings a stored favorite's type code and last viewed page in line with the current reading
 * position, and saves only when one of them differs; urls with no favorite are ignored.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

suspend fun updateFavoriteProgress(url: String, typeCode: Int, currentPageNum: Int) {
    val favoriteMap =
        FavoriteUtil.getFavoriteMapSuspend()

    favoriteMap[url]?.let { favorite ->
        var hasUpdate = false
        var updatedFavorite: Favorite = favorite

        if (favorite.type != typeCode) {
            updatedFavorite = updatedFavorite.copy(type = typeCode)
            hasUpdate = true
        }
        if (favorite.lastView != currentPageNum) {
            updatedFavorite = updatedFavorite.copy(lastView = currentPageNum)
            hasUpdate = true
        }

        // Both fields are compared first, so an unchanged favorite causes no write.
        if (hasUpdate) {
            favoriteMap[url] = updatedFavorite
            FavoriteUtil.saveFavoriteOrder(favoriteMap.values.toList())
        }
    }
}
