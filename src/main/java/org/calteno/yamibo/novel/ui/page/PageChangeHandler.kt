package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

import org.calteno.yamibo.novel.ui.vm.ReaderVM

/**
 * 阅读页面的页面切换处理器
 * @property readerVM 阅读页面的ViewModel
 * @property pagerState 阅读页面的 PagerState
 * @property scope 协程作用域
 */
class PageChangeHandler(
    private val readerVM: ReaderVM,
    private val pagerState: PagerState,
    private val scope: CoroutineScope
) : () -> Unit {

    /**
     * This is called from SideEffect, so onPageChange may run many times for the same page and
     * must tolerate repeat calls.
     */
    override fun invoke() {
        readerVM.onPageChange(pagerState, scope)
    }
}
