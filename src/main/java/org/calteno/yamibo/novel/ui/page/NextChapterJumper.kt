/*
 * Jumps to the next chapter through the reader manager and hands over the scroll action, wrapped
 * as the callback that receives an index.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.util.manga.MangaReaderManager

internal class NextChapterJumper(
    private val nextChapter: MangaChapterItem?,
    private val readerManager: MangaReaderManager,
    private val executeScroll: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Does nothing when there is no next chapter or its url is null.
        nextChapter?.url?.let { url -> readerManager.jumpToChapter(url, ChapterJumpScrollCallback(executeScroll)) }
    }
}
