/*
 * Forces a fresh load of one page image. It clears the error count, evicts the URL through
 * MangaImagePipeline, then bumps two counters that state observers can react to.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

suspend fun resetAndReloadImage(
    context: Context,
    item: MangaPageItem,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    errorCount: MutableIntState,
    retryImageStateHash: MutableIntState,
) {
    errorCount.intValue = 0

    (context as ComponentActivity).applicationContext.also {
        MangaImagePipeline.evict(it, item.imageUrl)
    }

    // A missing key counts as 0, so the first retry of a URL stores 1 and the next stores 2.
    forceReloadTriggers[item.imageUrl] = (forceReloadTriggers[item.imageUrl] ?: 0) + 1
    retryImageStateHash.intValue = retryImageStateHash.intValue + 1
}
