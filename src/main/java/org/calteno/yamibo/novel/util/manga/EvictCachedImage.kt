/*
 * Removes one URL's Coil disk and memory entries under its cache key, logging rather than throwing
 * on failure.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context
import android.util.Log
import coil.Coil
import coil.memory.MemoryCache

suspend fun evictCachedImage(url: String, context: Context) {
    // The key is computed outside the try, so an exception here reaches the caller.
    val key = MangaImagePipeline.cacheKey(url)
    try {
        val loader = Coil.imageLoader(context.applicationContext)
        loader.diskCache?.remove(key)
        loader.memoryCache?.remove(MemoryCache.Key(key))
    } catch (t: Throwable) {
        Log.w("MangaImagePipeline", "Evict failed: $url", t)
    }
}
