/*
 * Parses the HTML stored in one cache entry into a content list through the view model, using the
 * given translation mode.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.util.reader.CacheData

internal class IndexCachedPagesContent(
    private val vm: ReaderVM,
    private val data: CacheData,
    private val translationMode: Int
) {
    suspend fun execute(): List<Content> {
        return vm.parseHtmlToContentList(data.htmlContent, translationMode, false)
    }
}
