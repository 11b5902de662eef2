/*
 * Forwards a commit url, title, author and section to HistoryUtil.addOrUpdateHistory and returns
 * its result.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.history.HistoryUtil

suspend fun addCommitVisibleHistory(
    commitUrl: String,
    title: String,
    author: String?,
    section: String?
) = HistoryUtil.addOrUpdateHistory(commitUrl, title, author, section)
