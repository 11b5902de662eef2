package org.calteno.yamibo.novel.util.manga

import android.webkit.WebResourceResponse
import coil.annotation.ExperimentalCoilApi
import coil.disk.DiskCache
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

@OptIn(ExperimentalCoilApi::class)
internal suspend fun interceptForWebViewResponse(diskCache: DiskCache, key: String, deferred: Deferred<MangaImagePipeline.LoadResult>, url: String): WebResourceResponse? {
    // Wait for the load to finish (or time out), then serve whatever reached the disk cache
    withTimeoutOrNull(60000L) { deferred.await() }
    // Runs even after the 60 s timeout; returns null when no snapshot exists for key, so no
    // response is built.
    return MangaImagePipeline.openSnapshot(diskCache, key)?.let { MangaImagePipeline.createResponse(url, it) }
}
