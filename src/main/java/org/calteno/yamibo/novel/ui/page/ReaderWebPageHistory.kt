/*
 * Passes the reader's URL, title, author and section to the history store to add or update an
 * entry.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.history.HistoryUtil

/** 记录阅读历史。 */
internal suspend fun saveCommitHistory(
    commitUrl: String,
    title: String,
    author: String,
    section: String
) {
    HistoryUtil.addOrUpdateHistory(
        url = commitUrl,
        title = title,
        author = author,
        section = section
    )
}
