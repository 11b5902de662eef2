/*
 * Deletes one favorite's cache: the text cache under its normalized URL and aliases, and for type
 * 2 entries also the image files and the page and size counters in the view model's list. Errors
 * anywhere are caught by runCatching, then logged, and success refreshes cache info; both outcomes
 * report back on the main dispatcher.
 */
package org.calteno.yamibo.novel.ui.vm

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.CacheMaintenance
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

internal class ClearFavoriteCacheAction(
    private val favorite: Favorite,
    private val vm: FavoriteVM,
    private val onToast: (String) -> Unit,
) {
    suspend fun run() {
        runCatching {
            val normalizedUrl = FavoriteUtil.normalizeUrl(favorite.url)
            // The alias lookup gets both the normalized and the raw URL, so deletion is not tied
            // to one form of the key.
            vm.localCache.deleteNovelCompat(
                normalizedUrl,
                vm.cacheAliasesForNormalizedUrl(normalizedUrl, favorite.url)
            )
            if (favorite.type == 2) {
                // Reads the current list under the lock, since the passed favorite may be an older
                // copy; falls back to its own URLs when no entry matches.
                val latestCacheUrls = vm.stateMutex.withLock {
                    vm.allFavorites.find { it.url == normalizedUrl }?.mangaCacheUrls
                        ?: favorite.mangaCacheUrls
                }
                // No recorded image URLs means the whole image cache has to go
                val shouldClearAll = latestCacheUrls.isEmpty()
                if (shouldClearAll) {
                    CacheMaintenance.clearImages(vm.applicationContext)
                } else {
                    MangaImagePipeline.evictAll(vm.applicationContext, latestCacheUrls)
                }
                vm.stateMutex.withLock {
                    vm.allFavorites = vm.allFavorites.map {
                        // If the whole image cache was cleared, every entry's counters are reset,
                        // not just this one.
                        if (shouldClearAll || it.url == normalizedUrl) {
                            it.copy(
                                mangaCachedPages = 0,
                                mangaCacheSize = 0L,
                                mangaCacheUrls = emptyList()
                            )
                        } else it
                    }
                    // Saving inside the same lock keeps the stored order in step with the list
                    // just written.
                    FavoriteUtil.saveFavoriteOrder(vm.allFavorites)
                }
            }
        }.onSuccess {
            vm.refreshCacheInfo()
            // Both outcome blocks are called on Main after the work is done.
            withContext(Dispatchers.Main) {
                vm.clearFavoriteCacheDoneBlock(favorite, onToast)
            }
        }.onFailure { e ->
            Log.e(vm.logTag, "清理 ${favorite.url} 的缓存失败", e)
            withContext(Dispatchers.Main) {
                vm.clearFavoriteCacheFailedBlock(onToast)
            }
        }
    }
}
