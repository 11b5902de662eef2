/*
 * Renders one pager page. It reads the reader state for the given index, passes the text layout
 * settings and the page position to ContentViewer, and then notifies the view model through a
 * PageChangeHandler after each composition.
 */
package org.calteno.yamibo.novel.ui.page

import android.graphics.Typeface

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.CoroutineScope

import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.ui.widget.reader.ContentViewer

/**
 * 阅读页面的内容展示部分（HorizontalPager 的每一页）
 *
 * @param page 要显示的页面索引
 * @param uiState 阅读页面的 UI 状态
 * @param bookTitle 书籍标题
 * @param finalBackground 最终的背景颜色
 * @param onRefreshAction 刷新动作
 * @param currentTypeface 当前使用的字体
 * @param readerVM 阅读页面的ViewModel
 * @param pagerState 阅读页面的 PagerState
 * @param scope 协程作用域
 */
@Composable
fun PagerScope.ReaderPagerItem(
    page: Int,
    uiState: State<ReaderState>,
    bookTitle: State<String>,
    finalBackground: Color,
    onRefreshAction: () -> Unit,
    currentTypeface: Typeface,
    readerVM: ReaderVM,
    pagerState: PagerState,
    scope: CoroutineScope
) {
    // page must be below htmlList.size, or this indexing throws.
    val content: Content = uiState.value.htmlList[page]
    val padding = uiState.value.padding
    val lineHeight = uiState.value.lineHeight
    val letterSpacing = uiState.value.letterSpacing
    val fontSize = uiState.value.fontSize
    val total = uiState.value.htmlList.size
    val title = bookTitle.value

    // The displayed page number is one-based, so index 0 shows as page 1 of total. Night mode and
    // vertical mode are fixed off here.
    ContentViewer(
        data = content,
        padding = padding,
        lineHeight = lineHeight,
        fontSize = fontSize,
        letterSpacing = letterSpacing,
        currentPage = page + 1,
        pageCount = total,
        nightMode = false,
        backgroundColor = finalBackground,
        isVerticalMode = false,
        onRefresh = onRefreshAction,
        bookTitle = title,
        typeface = currentTypeface
    )

    // SideEffect runs after every successful recomposition, so onPageChange may fire repeatedly
    // and not only when the page changes.
    SideEffect(PageChangeHandler(readerVM, pagerState, scope))
}
