/*
 * Returns a lambda that rereads the list's current item total on each call.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState

internal fun lazyItemCount(lazyListState: LazyListState) = {
    lazyListState.layoutInfo.totalItemsCount
}
