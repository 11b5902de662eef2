/*
 * Sorts directories newest first by passing the two lastUpdateTime values to compareValues in
 * reverse order.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaDirectory

internal class LastUpdateTimeDescComparator : Comparator<MangaDirectory> {
    override fun compare(left: MangaDirectory, right: MangaDirectory): Int {
        return compareValues(right.lastUpdateTime, left.lastUpdateTime)
    }
}
