/*
 * Orders chapter items ascending by their tid read as a Long number.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaChapterItem

internal class ChapterTidComparator : Comparator<MangaChapterItem> {
    override fun compare(left: MangaChapterItem, right: MangaChapterItem): Int {
        // A tid that does not parse counts as 0, so it sorts ahead of any positive tid.
        return compareValues(left.tid.toLongOrNull() ?: 0L, right.tid.toLongOrNull() ?: 0L)
    }
}
