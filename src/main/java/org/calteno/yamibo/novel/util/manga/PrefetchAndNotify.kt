/*
 * Serves a cached probe result by starting a background image prefetch and then passing the cached
 * data to the caller.
 */
package org.calteno.yamibo.novel.util.manga

import android.content.Context

/**
 * 缓存命中路径：交接后台预取，再回调 onSuccess
 */
internal fun prefetchAndNotify(
    appContext: Context,
    cached: MangaProber.Companion.CacheEntry,
    onSuccess: (List<String>, String, String) -> Unit
) {
    // A blank referer such as "" or "  " sends no Referer header. Prefetch starts from the first
    // URL.
    MangaImagePipeline.handoffPrefetch(
        context = appContext,
        urls = cached.urls,
        startIndex = 0,
        referer = cached.referer.takeIf { it.isNotBlank() }?.let { mapOf("Referer" to it) }
            ?: emptyMap(),
        cookie = cached.cookie
    )
    // Runs after the prefetch handoff, so it is not delayed by image loading. A null messageHtml
    // becomes "".
    onSuccess(
        cached.urls,
        cached.title,
        cached.messageHtml.orEmpty()
    )
}
