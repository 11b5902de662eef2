/*
 * Fetches one page of the view model's url from its local cache, passing identity aliases; the
 * result may be null.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.CacheData

internal class IndexCachedPagesData(
    private val vm: ReaderVM,
    private val page: Int
) {
    suspend fun execute(): CacheData? {
        return vm.localCache.loadPageCompat(vm.url, page, vm.readerIdentityAliases())
    }
}
