/*
 * Applies each new favorites list to the view model: it stores the list and rebuilds the UI list
 * under stateMutex, probes favorites without a sourceFid one by one in the background, then
 * refreshes cache info and the cleaned cache titles.
 */
package org.calteno.yamibo.novel.ui.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

/**
 * FlowCollector<List<Favorite>>：在锁内更新收藏列表，
 * 为缺少 sourceFid 的收藏依次在后台探测类型，并同步缓存标题。
 */
internal class FavoriteListCollector(private val vm: FavoriteVM) : FlowCollector<List<Favorite>> {
    override suspend fun emit(favorites: List<Favorite>) {
        vm.stateMutex.withLock {
            vm.allFavorites = favorites
            vm.updateUiList()
        }

        // Cancelling first means only the newest list's probe queue runs, and the delay spaces
        // probes 300 ms apart.
        vm.classificationQueueJob?.cancel()
        vm.classificationQueueJob = vm.viewModelScope.launch {
            val queue = favorites.filter { it.sourceFid.isNullOrBlank() }
            for (favorite in queue) {
                vm.probeFavoriteTypeInBackground(favorite)
                delay(300)
            }
        }
        vm.refreshCacheInfo(vm.localCache.index.value)
        val cacheTitles = favorites.associate { favorite ->
            // 去掉标题开头的【…】、[…] 前缀和空白，若结果为空则使用原标题
            val cleanTitle = favorite.title.replace(Regex("^(?:【.*?】|\\[.*?\\]|\\s)+"), "")
                .ifBlank { favorite.title }
            // For example, "【完结】 [转载]某书" becomes "某书", while a title made only of "【公告】" stays
            // unchanged.
            favorite.url to cleanTitle
        }
        vm.localCache.updateCacheTitlesCompat(cacheTitles) { data ->
            FavoriteUtil.normalizeUrl(data)
        }
    }
}
