/*
 * Runs pagination again on the content that has already been parsed, returning pages and chapters.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.ui.state.ChapterInfo

internal suspend fun ReaderVM.repaginate(): Pair<List<Content>, List<ChapterInfo>> {
    return paginateContent()
}
