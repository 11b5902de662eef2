package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

import org.calteno.yamibo.novel.ui.vm.ReaderVM

/**
 * 自动强制刷新
 * 仅在从收藏夹打开且有真实内容时触发一次
 * @param openedFromFavorite 是否从收藏夹打开
 * @param hasRealContent 是否有真实内容
 * @param readerVM 阅读器ViewModel
 * @param automaticRefreshTriggered 自动刷新是否已触发
 */
suspend fun automaticRefresh(
    openedFromFavorite: Boolean,
    hasRealContent: Boolean,
    readerVM: ReaderVM,
    automaticRefreshTriggered: MutableState<Boolean>
) {
    // The flag is set before the suspending refresh, so a second call made during the refresh
    // cannot start another one.
    if (openedFromFavorite && hasRealContent && !automaticRefreshTriggered.value) {
        automaticRefreshTriggered.value = true
        readerVM.forceRefreshCurrentPage()
    }
}
