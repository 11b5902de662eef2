/*
 * Processes a disk-cache page that has no HTML, with a maximum page of 1.
 */
package org.calteno.yamibo.novel.ui.vm

internal suspend fun ReaderVM.processUnloadedDiskCachePage(pageNum: Int) {
    processDiskCachePage(pageNum, "", 1)
}
