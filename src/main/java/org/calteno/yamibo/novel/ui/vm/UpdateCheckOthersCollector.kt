/*
 * Stores each emitted list of other update-check profiles on the view model under stateMutex, then
 * copies that same list into the UI state after the lock is released.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.OtherUpdateCheckProfile

internal class UpdateCheckOthersCollector(private val vm: FavoriteVM) :
    FlowCollector<List<OtherUpdateCheckProfile>> {
    override suspend fun emit(value: List<OtherUpdateCheckProfile>) {
        vm.stateMutex.withLock {
            vm.updateCheckOthers = value
        }
        vm._uiState.update { state ->
            state.copy(updateCheckOthers = value)
        }
    }
}
