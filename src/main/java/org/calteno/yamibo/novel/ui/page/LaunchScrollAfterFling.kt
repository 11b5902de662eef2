/*
 * Runs scrollAfterFling in a new coroutine in the given scope, so the caller returns at once
 * instead of waiting for the scroll.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun launchScrollAfterFling(
    scope: CoroutineScope,
    isVerticalMode: Boolean,
    lazyListState: LazyListState,
    initialSize: Int,
) {
    scope.launch {
        scrollAfterFling(isVerticalMode, lazyListState, initialSize)
    }
}
