/*
 * Passes every cache index emitted by the flow straight to the view model, so cache info follows
 * each index change; the collector keeps no state.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil

/**
 * FlowCollector<Map<String, LocalCacheUtil.CacheIndex>>：
 * 缓存索引变化时调用 refreshCacheInfo。
 */
internal class FavoriteCacheIndexCollector(private val vm: FavoriteVM) :
    FlowCollector<Map<String, LocalCacheUtil.CacheIndex>> {
    override suspend fun emit(index: Map<String, LocalCacheUtil.CacheIndex>) {
        vm.refreshCacheInfo(index)
    }
}
