package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.history.HistoryUtil

/**
 * Suspending helper that adds or updates a history entry through HistoryUtil.
 */
internal suspend fun recordMineHistory(
    url: String,
    title: String,
    author: String,
    section: String
) {
    HistoryUtil.addOrUpdateHistory(url, title, author, section)
}
