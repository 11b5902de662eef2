/*
 * Records a manga chapter in the reading history, keyed by the page's chapter URL.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.history.HistoryUtil

internal suspend fun addMangaHistory(
    item: MangaPageItem,
    title: String?,
    cData: MangaChapterItem?
) {
    // A missing chapter item gives an empty author name; the fixed last argument tags the entry's
    // kind.
    HistoryUtil.addOrUpdateHistory(item.chapterUrl, title, cData?.authorName ?: "", "漫画")
}
