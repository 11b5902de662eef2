package org.calteno.yamibo.novel.ui.page

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

import org.calteno.yamibo.novel.ui.vm.ReaderVM

/**
 * 抽屉未打开时，同步关闭章节抽屉状态并隐藏设置
 * @param drawerState 抽屉的状态
 * @param readerVM 阅读器ViewModel
 * @param showSettings 设置显示状态
 */
suspend fun closeDrawerIfClosed(
    drawerState: DrawerState,
    readerVM: ReaderVM,
    showSettings: MutableState<Boolean>
) {
    // Once the drawer is closed, the VM flag is reset so a later toggleChapterDrawer call does not
    // reopen it.
    if (!drawerState.isOpen) {
        readerVM.toggleChapterDrawer(false)
        showSettings.value = false
    }
}
