/*
 * Waits for the visible page's load to settle, then starts window prefetching only if the owner is
 * still at the same index.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context
import kotlinx.coroutines.Deferred

internal suspend fun prefetchAfterVisibleLoad(
    ownerKey: String,
    currentIndex: Int,
    visibleLoad: Deferred<MangaImagePipeline.LoadResult>,
    specs: List<MangaImagePipeline.PrefetchSpec>,
    context: Context,
    cookie: String
) {
    // runCatching lets a failed or cancelled visible load still reach the index check.
    runCatching { visibleLoad.await() }
    // Only prefetch if the owner is still on the same page
    if (MangaImagePipeline.ownerLastIndex[ownerKey] == currentIndex) {
        MangaImagePipeline.startWindowPrefetch(specs, context, ownerKey, cookie)
    }
}
