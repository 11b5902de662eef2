/*
 * Reports the list item the reader has come to rest on in vertical mode, by watching the first
 * visible index together with scroll activity and calling the view model once scrolling stops.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal suspend fun collectVerticalPageSettled(
    uiState: State<ReaderState>,
    lazyListState: LazyListState,
    readerVM: ReaderVM
) {
    // The mode is read once, at call time; when it is false the function returns at once and
    // nothing is collected.
    if (uiState.value.isVerticalMode) {
        snapshotFlow {
            Pair(
                lazyListState.firstVisibleItemIndex,
                !lazyListState.isScrollInProgress
            )
        }.distinctUntilChanged()
            .collect { (index, isStationary) ->
                if (isStationary && index >= 0 && index < uiState.value.htmlList.size) {
                    // Only resting, in-range indices are passed on; for example, scrolling from
                    // item 3 to 5 emits moving pairs and then one (5, true), so 5 is reported
                    // once.
                    readerVM.onVerticalPageSettled(index)
                }
            }
    }
}
