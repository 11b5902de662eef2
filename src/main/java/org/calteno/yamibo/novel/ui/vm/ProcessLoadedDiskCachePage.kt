/*
 * Processes a disk-cache page using its loaded HTML and the computed maximum page count.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.reader.LoadedReaderThreadPage

internal suspend fun ReaderVM.processLoadedDiskCachePage(pageNum: Int, loaded: LoadedReaderThreadPage) {
    processDiskCachePage(pageNum, loaded.html, maxPageCalculated)
}
