/*
 * Stores each emitted manga update-check profile list on the view model under stateMutex, then
 * copies that same list into the UI state after the lock is released.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile

internal class UpdateCheckMangasCollector(private val vm: FavoriteVM) :
    FlowCollector<List<MangaUpdateCheckProfile>> {
    override suspend fun emit(value: List<MangaUpdateCheckProfile>) {
        vm.stateMutex.withLock {
            vm.updateCheckMangas = value
        }
        vm._uiState.update { state ->
            state.copy(updateCheckMangas = value)
        }
    }
}
