/*
 * Asks the reader manager to load more pages once the reader nears the end of the shown pages.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaReaderManager

internal fun loadNextNearEnd(
    currentIndex: Int,
    displayedPagesSnapshot: List<MangaPageItem>,
    readerManager: MangaReaderManager
) {
    // With 20 pages shown, any index from 12 on calls loadNext; an empty list never does.
    if (displayedPagesSnapshot.isNotEmpty() && currentIndex >= displayedPagesSnapshot.size - 8) {
        readerManager.loadNext(false)
    }
}
