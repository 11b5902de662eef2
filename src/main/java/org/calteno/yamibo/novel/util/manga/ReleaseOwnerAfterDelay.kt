package org.calteno.yamibo.novel.util.manga

import kotlinx.coroutines.delay

internal suspend fun releaseOwnerAfterDelay(cacheKey: String) {
    // The 1.5 s grace lets an owner that returns quickly reclaim the load instead of restarting
    // it.
    delay(1500)
    synchronized(MangaImagePipeline.lock) {
        // Cancel the load only if no owner claimed it again during the delay
        val existing = MangaImagePipeline.inFlight[cacheKey]
        if (existing != null && existing.owners.isEmpty()) {
            existing.deferred.cancel()
            MangaImagePipeline.inFlight.remove(cacheKey)
        }
        MangaImagePipeline.cancelJobs.remove(cacheKey)
    }
}
