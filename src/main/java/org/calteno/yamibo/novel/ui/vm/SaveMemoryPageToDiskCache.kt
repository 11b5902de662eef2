/*
 * Saves in-memory page data to disk under the URL with the image setting and a disk title,
 * returning savePage's Boolean.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.CacheData

internal suspend fun ReaderVM.saveMemoryPageToDiskCache(pageNum: Int, memoryCacheData: CacheData?): Boolean =
    localCache.savePage(
        url,
        pageNum,
        memoryCacheData,
        diskCacheIncludeImages,
        cacheTitleForDisk()
    )
