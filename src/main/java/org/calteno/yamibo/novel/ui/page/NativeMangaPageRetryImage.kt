/*
 * Each call performs at most one retry. The incremented `errorCount` both lengthens the next wait
 * and stops retries once it reaches three.
 */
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
 * 错误态下的限次重试。
 *
 * 错误态且错误计数小于 3 时，延迟 (errorCount * 1000ms + 300ms + 0..500ms 抖动) 后重试：
 * 先按该项 [MangaPageItem.imageUrl] 清掉缓存，再 bump 该项的 [forceReloadTriggers] 触发重建，递增错误计数与重试哈希。
 */
suspend fun retryImageLoad(
    context: Context,
    item: MangaPageItem,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    isImageError: MutableState<Boolean>,
    errorCount: MutableIntState,
    retryHash: MutableIntState,
) {
    if (isImageError.value && errorCount.intValue < 3) {
        val jitter = (0..500).random()
        // Example: with errorCount 1 and jitter 200 the wait is 300 + 1000 + 200 = 1500 ms; the
        // first attempt waits 300 to 800 ms.
        delay(300 + (errorCount.intValue * 1000L) + jitter)

        // 清掉该图的缓存，让下一次请求重新加载
        val appContext = (context as ComponentActivity).applicationContext
        // The cast throws if the context is not a `ComponentActivity`.
        MangaImagePipeline.evict(appContext, item.imageUrl)

        // A missing entry counts as 0, so the first bump stores 1.
        forceReloadTriggers[item.imageUrl] = (forceReloadTriggers[item.imageUrl] ?: 0) + 1
        errorCount.intValue++
        retryHash.intValue++
    }
}
