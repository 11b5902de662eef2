/*
 * Suspending wrapper that clears stored history through HistoryUtil.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.history.HistoryUtil

// 清空数据
internal suspend fun clearHistoryData() {
    HistoryUtil.clearHistory()
}
