/*
 * Parses the html again against the current view and paginates it anew, returning content pages
 * and chapters.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.ui.state.ChapterInfo

internal suspend fun ReaderVM.reparseForTranslationMode(html: String): Pair<List<Content>, List<ChapterInfo>> {
    parseHtmlToContent(html, _uiState.value.currentView)
    return paginateContent()
}
