/*
 * Turns combined chapter HTML into paged content for a preload target view, returning the paged
 * content with its chapter info.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlin.Pair
import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.ui.state.ChapterInfo
import org.calteno.yamibo.novel.ui.state.ReaderState

// 预加载分页：解析拼接后的 HTML 并分页
suspend fun ReaderVM.triggerPreloadPagination(
    combinedHtml: String, targetView: Int
): Pair<List<Content>, List<ChapterInfo>> {
    // Parsing uses the translation mode and image setting read from the current UI state.
    val rawContentList = parseHtmlToContentList(
        combinedHtml, uiState.value.translationMode, uiState.value.loadImages
    )
    // The version passed along comes from the same target view and HTML.
    return paginateContent(false, targetView, rawContentList, preloadRawVersion(targetView, combinedHtml))
}
