/*
 * Moves the Material drawer to match the showChapterDrawer flag in the reader state, suspending
 * while open() or close() animates.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State

import org.calteno.yamibo.novel.ui.state.ReaderState

/**
 * 根据UiState中存放的showChapterDrawer状态来决定抽屉应开还是关
 * @param drawerState 抽屉的状态
 * @param uiState 阅读器UI状态
 */
suspend fun toggleChapterDrawer(
    drawerState: DrawerState,
    uiState: State<ReaderState>
) {
    if (uiState.value.showChapterDrawer) {
        drawerState.open()
    } else {
        drawerState.close()
    }
}
