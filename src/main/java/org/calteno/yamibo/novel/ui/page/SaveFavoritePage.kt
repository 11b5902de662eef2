/*
 * Updates the saved last-viewed page of an existing favorite, looked up by normalized URL, and
 * saves the whole favorite list only when the page number changed.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

/**
 * 仅当缓存中存在完全匹配该帖子的收藏，更新阅读页码，不向收藏数据库中添加新收藏
 */
suspend fun saveFavoritePage(url: String, currentPageNum: Int) {
    val currentMap = FavoriteUtil.getFavoriteMapSuspend()
    val key = FavoriteUtil.normalizeUrl(url)
    val oldFavorite = currentMap[key]
    if (oldFavorite != null) {
        // An unchanged page number skips the save, so storage is not rewritten when nothing
        // changed.
        if (oldFavorite.lastView != currentPageNum) {
            currentMap[key] = oldFavorite.copy(lastView = currentPageNum)
            FavoriteUtil.saveFavoriteOrder(currentMap.values.toList())
        }
    }
}
