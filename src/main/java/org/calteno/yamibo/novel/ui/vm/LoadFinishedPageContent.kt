/*
 * Parses HTML for the target view, then paginates it through the view model, returning the content
 * list and a chapter list that may be null.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.ui.state.ChapterInfo
import kotlin.Pair

internal class LoadFinishedPageContent(
    private val vm: ReaderVM,
    private val html: String,
    private val targetView: Int,
    private val isFromCache: Boolean
) {
    suspend fun execute(): Pair<List<Content>, List<ChapterInfo>?> {
        vm.parseHtmlToContent(html, targetView)
        // paginateContent is given no HTML, so it runs only after the parse call above.
        return vm.paginateContent(
            isFromCache,
            targetView
        )
    }
}
