/*
 * Turns a seek value within one chapter into a global page index, then scrolls the list or the
 * pager there inside a coroutine.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.item.MangaPageItem

internal class MangaSeekScrollHandler(
    private val item: MangaPageItem,
    private val scope: CoroutineScope,
    private val isVerticalMode: Boolean,
    private val lazyListState: LazyListState,
    private val pagerState: PagerState
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // globalIndex minus localIndex is the chapter's first global index; e.g. globalIndex 50,
        // localIndex 5 and value 3.7 give 48, since toInt truncates.
        val targetPage = item.globalIndex - item.localIndex + value.toInt()
        // Both scroll calls suspend, so they run in the given scope rather than blocking invoke.
        scope.launch {
            if (isVerticalMode) {
                lazyListState.scrollToItem(targetPage)
            } else {
                pagerState.scrollToPage(targetPage)
            }
        }
    }
}
