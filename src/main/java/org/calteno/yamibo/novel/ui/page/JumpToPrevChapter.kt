package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.util.manga.MangaReaderManager

// Jumps to the previous chapter when it exists and has a URL
internal class JumpToPrevChapter(
    private val prevChapter: MangaChapterItem?,
    private val readerManager: MangaReaderManager,
    private val executeScroll: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // No previous chapter or a null url means no jump or scroll.
        val url = prevChapter?.url ?: return
        // readerManager supplies the index that reaches executeScroll.
        readerManager.jumpToChapter(url, ScrollForwarder(executeScroll))
    }
}
