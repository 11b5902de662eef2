/*
 * Stores the reading page, view, chapter and author on an existing favorite entry.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

internal suspend fun ReaderVM.saveHistory(urlToSave: String, pageToSave: Int, webViewToSave: Int, currentChapter: String, authorIdToSave: String) {
    val currentMap = FavoriteUtil.getFavoriteMapSuspend()
    // Only URLs already in the favorite map get history; any other URL is ignored.
    val currentFav = currentMap[urlToSave] ?: return

    // Skip the write when all four fields already match.
    if (currentFav.lastPage == pageToSave && currentFav.lastView == webViewToSave && currentFav.lastChapter == currentChapter && currentFav.authorId == authorIdToSave) {
        return
    }

    val updated = currentFav.copy(
        lastPage = pageToSave,
        lastView = webViewToSave,
        lastChapter = currentChapter,
        authorId = authorIdToSave
    )
    FavoriteUtil.updateFavoriteSuspend(updated)
}
