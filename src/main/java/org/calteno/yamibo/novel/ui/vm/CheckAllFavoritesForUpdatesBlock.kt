/*
 * Checks each favorite in turn with a 600 ms pause between checks, gathers the URLs whose check
 * failed, and writes them with a summary message into the shared UI state, after which the finally
 * block clears the batch flag.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.state.FavoriteState
import org.calteno.yamibo.novel.util.updateCheck.UpdateCheckResult

internal suspend fun FavoriteVM.checkAllFavoritesForUpdatesBlock(
    items:       List<Favorite>,
    vm:          FavoriteVM,
    checkedUrls: Set<String>,
    scopeLabel:  String,
) {
    val checkJob = currentCoroutineContext()[Job]
    try {
        val failed = mutableSetOf<String>()
        items.forEachIndexed { index, fav ->
            if (!currentCoroutineContext().isActive) return
            if (index > 0) {
                delay(600L)
            }
            if (vm.runUpdateCheckForFavorite(fav, false) == UpdateCheckResult.FAILURE) {
                failed.add(fav.url)
            }
        }
        vm._uiState.update { state: FavoriteState ->
            val newSet = state.failedUpdateUrls - checkedUrls + failed
            state.copy(
                failedUpdateUrls = newSet,
                batchRefreshResult = if (failed.isEmpty()) "全部${scopeLabel}刷新完成"
                else "${failed.size} 个${scopeLabel}更新失败，请点刷新图标重试",
            )
        }
    } finally {
        // The identity check leaves a newer batch's flag untouched.
        if (vm.batchUpdateCheckJob === checkJob) {
            vm._uiState.update { it.copy(isBatchChecking = false) }
        }
    }
}
