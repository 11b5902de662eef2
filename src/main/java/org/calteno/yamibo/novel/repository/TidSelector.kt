/*
 * Maps a chapter item to its tid string.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaChapterItem

internal object TidSelector : (MangaChapterItem) -> String {
    override fun invoke(it: MangaChapterItem): String = it.tid
}
