/*
 * Prefetches every page after the first in ordered into the disk cache, tagged with ownerKey,
 * starting only after the first page's load has finished.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context
import kotlinx.coroutines.Deferred

internal suspend fun runHandoffPrefetch(
    ordered: List<String>,
    firstLoad: Deferred<MangaImagePipeline.LoadResult>,
    context: Context,
    headers: Map<String, String>,
    ownerKey: String,
    cookie: String?
) {
    // 等首张图的加载结束（无论成败）再开始预取
    runCatching { firstLoad.await() }
    ordered.drop(1).forEachIndexed { index, nextUrl ->
        // 紧随首张之后的两张走热通道，其余走冷通道
        val isHot = index < 2
        MangaImagePipeline.ensureDiskCached(
            context.applicationContext,
            nextUrl,
            headers,
            ownerKey,
            if (isHot) MangaImagePipeline.Source.HANDOFF_HOT else MangaImagePipeline.Source.HANDOFF_COLD,
            isHot,
            cookie
        )
    }
}
