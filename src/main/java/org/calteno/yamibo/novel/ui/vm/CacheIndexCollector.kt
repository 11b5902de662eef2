/*
 * Forwards each emitted cache-index map to the view model's cached-page update, but skips
 * emissions while the view model's URL is empty.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil

internal class CacheIndexCollector(private val vm: ReaderVM) : FlowCollector<Map<String, LocalCacheUtil.CacheIndex>> {
    override suspend fun emit(value: Map<String, LocalCacheUtil.CacheIndex>) {
        if (vm.url.isNotEmpty()) {
            vm.updateCachedPagesFromIndex(value)
        }
    }
}
