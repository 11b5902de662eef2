/*
 * If the view model's url is in the favorite map, rewrites that favorite with the loaded page's
 * author id; otherwise nothing is saved.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.reader.LoadedReaderThreadPage

internal class SyncFavoriteAuthor(
    private val vm: ReaderVM,
    private val loaded: LoadedReaderThreadPage
) {
    suspend fun execute() {
        FavoriteUtil.getFavoriteMapSuspend()[vm.url]?.let { favorite ->
            FavoriteUtil.updateFavoriteSuspend(favorite.copy(authorId = loaded.authorId))
        }
    }
}
