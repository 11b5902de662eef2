/*
 * Does the same save as SavePageForLoadedView: the target view's cache data goes to the local
 * cache under the url and disk title.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.CacheData

internal class SavePageForLoadedViewCopy(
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
