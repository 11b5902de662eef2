/*
 * Feeds the chapter drawer with the reader's current state and decides what a chapter tap does. A
 * tap first closes the drawer through the view model. A chapter on the web page already shown is
 * scrolled to at once, in the list or the pager depending on the reading mode. A chapter on
 * another page is only stored in pendingChapterJump.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.ui.state.GlobalChapter
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM

@Composable
fun ChapterDrawerHost(
    drawerState: DrawerState,
    uiState: State<ReaderState>,
    currentPageIndex: State<Int>,
    readerVM: ReaderVM,
    scope: CoroutineScope,
    lazyListState: LazyListState,
    pagerState: PagerState,
    pendingChapterJump: MutableState<GlobalChapter?>
) {
    ChapterDrawerContent(
        drawerState = drawerState,
        globalChapters = uiState.value.globalChapters,
        currentPageChapters = uiState.value.chapterList,
        currentWebPage = uiState.value.currentView,
        currentPageIndex = currentPageIndex.value,
        globalChapterIndexing = uiState.value.globalChapterIndexing,
        onChapterClick = { globalChapter ->
            readerVM.toggleChapterDrawer(false)
            if (globalChapter.webPage == uiState.value.currentView) {
                // Chapter is on the loaded web page: jump straight to its first item
                val startIndex = uiState.value.chapterList.getOrNull(globalChapter.orderInPage)?.startIndex ?: 0
                // The scroll calls suspend, so they run in the given scope. An orderInPage past
                // the end of chapterList falls back to index 0.
                scope.launch {
                    if (uiState.value.isVerticalMode) {
                        lazyListState.scrollToItem(startIndex)
                    } else {
                        pagerState.scrollToPage(startIndex)
                    }
                }
            } else {
                // Nothing in this branch loads the other page or scrolls.
                pendingChapterJump.value = globalChapter
            }
        }
    )
}
