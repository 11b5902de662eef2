/*
 * Retries update checks for the given favorites one at a time, collects those that fail again,
 * then rewrites the failed set in the view model's UI state and shows a toast with the outcome.
 * The UI state and toast are only touched after the loop finishes without cancellation.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.widget.YamiboToast
import org.calteno.yamibo.novel.util.updateCheck.UpdateCheckResult

internal class FavoriteVMRetryFailedUpdateChecks(
    private val items: List<Favorite>,
    private val vm: FavoriteVM,
    private val retryUrls: Set<String>
) {
    suspend fun run(scope: CoroutineScope) {
        val stillFailedUrls = linkedSetOf<String>()
        items.forEachIndexed { index, favorite ->
            if (!scope.isActive) return
            // Every check except the first waits 600 ms first, so three items wait 1.2 s in all.
            if (index > 0) delay(600L)
            val result = vm.runUpdateCheckForFavorite(favorite, isManual = false)
            if (result == UpdateCheckResult.FAILURE) {
                stillFailedUrls.add(favorite.url)
            }
        }
        // Example: failed {a,b,c}, retryUrls {a,b}, stillFailed {b} gives {c,b}.
        vm._uiState.update { current ->
            current.copy(failedUpdateUrls = (current.failedUpdateUrls - retryUrls + stillFailedUrls))
        }
        // The toast is shown on the main dispatcher.
        withContext(Dispatchers.Main) {
            if (stillFailedUrls.isEmpty()) {
                YamiboToast.show(vm.applicationContext, "失败项已重试完成")
            } else {
                YamiboToast.show(vm.applicationContext, "仍有 ${stillFailedUrls.size} 个收藏更新失败")
            }
        }
    }
}
