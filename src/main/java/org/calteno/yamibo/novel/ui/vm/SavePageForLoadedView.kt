/*
 * Saves the given cache data for the target view to the view model's local cache, keyed by its url
 * and its disk title.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.CacheData

internal class SavePageForLoadedView(
    private val vm: ReaderVM,
    private val targetView: Int,
    private val cacheData: CacheData
) {
    suspend fun execute() {
        vm.localCache.savePage(
            vm.url,
            targetView,
            cacheData,
            false,
            vm.cacheTitleForDisk()
        )
    }
}
