/*
 * On every cache-index emission, ignores the emitted map and asks the view model to re-index its
 * cached pages.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil

internal class GlobalIndexCollector(private val vm: ReaderVM) : FlowCollector<Map<String, LocalCacheUtil.CacheIndex>> {
    override suspend fun emit(value: Map<String, LocalCacheUtil.CacheIndex>) {
        vm.indexCachedPages()
    }
}
