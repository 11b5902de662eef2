/*
 * Records a page as disk-cached, dequeues it, then requests the next page.
 */
package org.calteno.yamibo.novel.ui.vm

internal fun ReaderVM.finishDiskCachePage(pageNum: Int) {
    _cachedPages.value = _cachedPages.value + pageNum
    diskCacheQueue.remove(pageNum)
    loadNextPageForDiskCache(false)
}
