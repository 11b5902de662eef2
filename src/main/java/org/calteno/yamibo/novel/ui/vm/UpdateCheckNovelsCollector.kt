/*
 * Stores each emitted novel update-check profile list on the view model under stateMutex, then
 * copies that same list into the UI state after the lock is released.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.NovelUpdateCheckProfile

internal class UpdateCheckNovelsCollector(private val vm: FavoriteVM) :
    FlowCollector<List<NovelUpdateCheckProfile>> {
    override suspend fun emit(value: List<NovelUpdateCheckProfile>) {
        vm.stateMutex.withLock {
            vm.updateCheckNovels = value
        }
        vm._uiState.update { state ->
            state.copy(updateCheckNovels = value)
        }
    }
}
