/*
 * Removes the Coil disk-cache and memory-cache entries for a batch of URLs, looking each one up by
 * its MangaImagePipeline cache key.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context
import android.util.Log
import coil.Coil
import coil.memory.MemoryCache

/**
 * 按 cacheKey 清掉 Coil 磁盘 + 内存里的缓存
 */
suspend fun evictAllCachedImages(context: Context, urls: List<String>) {
    val appContext = context.applicationContext
    val loader = Coil.imageLoader(appContext)
    val diskCache = loader.diskCache
    val memoryCache = loader.memoryCache
    // URLs that map to the same cache key are evicted only once.
    val distinctUrls = urls.distinctBy { url -> MangaImagePipeline.cacheKey(url) }
    distinctUrls.forEach { url ->
        val key = MangaImagePipeline.cacheKey(url)
        // Each failure is logged on its own, so one failed removal does not stop the remaining
        // URLs.
        runCatching {
            diskCache?.remove(key)
            memoryCache?.remove(MemoryCache.Key(key))
        }.onFailure { t ->
            Log.w("MangaImagePipeline", "Failed to evict cached manga image: $url", t)
        }
    }
}
