/*
 * Looks up cached data for a view, deleting and rejecting any entry written for a different reader
 * identity; otherwise returns it.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.CacheData

internal suspend fun ReaderVM.onSetViewLocalData(view: Int): CacheData? {
    val cachedData = localCache.loadPageCompat(url, view, readerIdentityAliases()) ?: return null
    // Cache written for another reader identity is discarded
    if (!isCurrentReaderCache(cachedData)) {
        localCache.deletePageCompat(url, view, readerIdentityAliases())
        return null
    }
    return cachedData
}
