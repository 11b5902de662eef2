package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class FavoriteTypeProbe(
    private val openByType: (Int) -> Unit,
    private val favoriteVM: FavoriteVM,
    private val item: Favorite,
    private val probingUrl: MutableState<String?>,
    private val probingJob: MutableState<Job?>,
) {
    suspend fun probe() {
        // A failed probe falls back to type 3, which opens the item as a plain web page; a cancelled
        // one opens nothing
        val type = runCatching { favoriteVM.resolveFavoriteTypeForOpen(item) }
            .onFailure { if (it is CancellationException) throw it }.getOrDefault(3)
        // The probing state is cleared before navigation, whether the lookup succeeded or fell
        // back.
        probingUrl.value = null
        probingJob.value = null
        openByType(type)
    }
}
