/*
 * After waiting out the remaining time, removes a URL from the visible checking set unless its
 * update check is still running.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

import org.calteno.yamibo.novel.util.updateCheck.UpdateCheckEngine

internal suspend fun FavoriteVM.mirrorUpdateCheckingUrlsWait(
    remainMs: Long,
    url: String
) {
    delay(remainMs)
    if (!UpdateCheckEngine.isChecking(url)) {
        updateCheckVisibleSince.remove(url)
        _uiState.update { it.copy(checkingUpdateUrls = it.checkingUpdateUrls - url) }
    }
    // Runs whether or not the URL was hidden.
    updateCheckHideJobs.remove(url)
}
