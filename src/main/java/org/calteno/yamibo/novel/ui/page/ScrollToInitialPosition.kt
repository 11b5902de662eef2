/*
 * Once real content is ready, this moves the active view to the state's initPage, the lazy list in
 * vertical mode and the pager otherwise. It then records scrollTargetKey so that each key is
 * applied only once.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import org.calteno.yamibo.novel.ui.state.ReaderState

internal suspend fun scrollToInitialPosition(
    hasRealContent: Boolean,
    scrollTargetKey: String,
    lazyListState: LazyListState,
    pagerState: PagerState,
    appliedScrollTargetKey: MutableState<String>,
    uiState: State<ReaderState>
) {
    // 正文就绪后定位到目标页，同一个 scrollTargetKey 只应用一次
    if (!hasRealContent || appliedScrollTargetKey.value == scrollTargetKey) return

    // initPage is used directly as a list item index, and no scroll happens if it is already the
    // first visible item.
    if (uiState.value.isVerticalMode) {
        if (lazyListState.firstVisibleItemIndex != uiState.value.initPage) {
            lazyListState.scrollToItem(uiState.value.initPage)
        }
    } else {
        // 确保目标页已存在于 pager 中
        if (pagerState.pageCount > uiState.value.initPage && pagerState.currentPage != uiState.value.initPage) {
            // If initPage is not below pageCount, nothing scrolls, yet the key below is still
            // recorded.
            pagerState.scrollToPage(uiState.value.initPage)
        }
    }

    // 记录已应用的目标，避免重复滚动
    appliedScrollTargetKey.value = scrollTargetKey
}
