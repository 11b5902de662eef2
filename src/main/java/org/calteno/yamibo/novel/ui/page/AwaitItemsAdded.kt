/*
 * Suspends until the observed total item count of a lazy list rises above a starting size, then
 * returns that larger count.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

internal suspend fun awaitItemsAdded(
    lazyListState: LazyListState,
    initialSize: Int,
): Int = snapshotFlow(lazyItemCount(lazyListState))
    .first(itemsAddedPredicate(initialSize))
