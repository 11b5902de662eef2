package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.delay

import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * Retries only while the error flag is set and fewer than three attempts have run.
 */
suspend fun retryImageLoad(
    context: Context,
    item: MangaPageItem,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    isImageError1: MutableState<Boolean>,
    errorCount: MutableIntState,
    retryImageStateHash: MutableIntState
) {
    if (isImageError1.value && errorCount.intValue < 3) {
        val base = 300L
        val jitter = (0..500).random().toLong()

        // Backoff grows 1 s per attempt plus 0–500 ms jitter: counts 0, 1, 2 wait 300–800,
        // 1300–1800 and 2300–2800 ms.
        delay(base + (errorCount.intValue * 1000L) + jitter)

        // Counted before evicting, so a reload that fails again sees the next count.
        errorCount.intValue = errorCount.intValue + 1

        (context as ComponentActivity).applicationContext.let {
            // Context must be a ComponentActivity, otherwise the cast throws.
            MangaImagePipeline.evict(it, item.imageUrl)
        }

        // A missing key counts as 0, so the first bump stores 1.
        forceReloadTriggers[item.imageUrl] = (forceReloadTriggers[item.imageUrl] ?: 0) + 1
        retryImageStateHash.intValue = retryImageStateHash.intValue + 1
    }
}
