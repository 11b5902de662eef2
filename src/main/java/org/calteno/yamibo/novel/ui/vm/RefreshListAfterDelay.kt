/*
 * Waits the given time, records now as the last smart sync, then refreshes.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.delay

internal suspend fun FavoriteVM.refreshListAfterDelay(waitTime: Long, showLoading: Boolean) {
    delay(waitTime)
    lastSmartSyncTime = System.currentTimeMillis()
    executeActualRefresh(showLoading, true)
}
