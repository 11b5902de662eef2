/*
 * Runs one Coil load under the permit for its source and maps the outcome to a LoadResult. In the
 * finally block, under MangaImagePipeline.lock, it then releases this key's inFlight entry and the
 * owner links in ownerUrlKeys.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Deferred

/**
 * Owns one inFlight entry until the load settles; finally cleanup is identity-guarded
 */
internal suspend fun runEnsureDiskCachedLoad(
    source: MangaImagePipeline.Source,
    url: String,
    appContext: Context,
    requestHeaders: Map<String, String>,
    injectCookieOnlyForSamePlatformMedia: Boolean,
    explicitCookieOverride: String?,
    cacheKey: String,
    deferredRef: AtomicReference<Deferred<MangaImagePipeline.LoadResult>?>
): MangaImagePipeline.LoadResult {
    return try {
        MangaImagePipeline.withPermitFor(source) {
            MangaImagePipeline.executeCoilLoad(
                appContext,
                url,
                requestHeaders,
                source,
                injectCookieOnlyForSamePlatformMedia,
                explicitCookieOverride
            )
        }
    } catch (t: Throwable) {
        // Cancellation becomes CANCELLED instead of being rethrown. Any other failure is logged
        // and reported as NETWORK_FAILED.
        if (t is CancellationException) MangaImagePipeline.LoadResult.CANCELLED
        else {
            Log.w("MangaImagePipeline", "Load failed [$source]: $url", t)
            MangaImagePipeline.LoadResult.NETWORK_FAILED
        }
    } finally {
        synchronized(MangaImagePipeline.lock) {
            val entry = MangaImagePipeline.inFlight[cacheKey]
            // The entry is removed only if it still holds this call's Deferred, so a newer load
            // registered under the same key is kept.
            if (entry?.deferred === deferredRef.get()) {
                MangaImagePipeline.inFlight.remove(cacheKey)
                // Each owner loses this key. An owner left with no keys is removed and passed to
                // unregisterChapterColdOwner.
                entry?.owners?.forEach { owner ->
                    MangaImagePipeline.ownerUrlKeys[owner]?.remove(cacheKey)
                    val left = MangaImagePipeline.ownerUrlKeys[owner]
                    if (left != null && left.isEmpty()) {
                        MangaImagePipeline.ownerUrlKeys.remove(owner)
                        MangaImagePipeline.unregisterChapterColdOwner(owner)
                    }
                }
            }
        }
    }
}
