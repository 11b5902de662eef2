package org.calteno.yamibo.novel.util.manga

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebResourceResponse
import coil.Coil
import coil.annotation.ExperimentalCoilApi
import coil.disk.DiskCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient

/**
 * The manga images' loading and caching on top of Coil's disk and memory caches: one cache key per
 * image, one load at a time per key (shared by every owner that asks for it), the hand-off prefetch
 * of a chapter that is being opened, the prefetch window around the page on screen, eviction, disk
 * totals, and WebView image responses served from the disk cache.
 */
@OptIn(ExperimentalCoilApi::class)
object MangaImagePipeline {
    enum class LoadResult { SUCCESS, CANCELLED, NETWORK_FAILED }

    /** Why an image is loaded; the hand-off's cold loads share fewer permits. */
    enum class Source { VISIBLE, WINDOW, HANDOFF_HOT, HANDOFF_COLD }

    /** One image of the prefetch window; lower [rank] loads first. */
    class PrefetchSpec(val url: String, val rank: Int)

    internal class InFlightEntry(val deferred: Deferred<LoadResult>, val owners: MutableSet<String>)

    internal val lock = Any()
    internal val inFlight = HashMap<String, InFlightEntry>()
    internal val cancelJobs = HashMap<String, Job>()
    internal val ownerUrlKeys = HashMap<String, MutableSet<String>>()
    internal val ownerLastIndex = ConcurrentHashMap<String, Int>()
    private val chapterColdOwners = HashSet<String>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val hotPermits = Semaphore(4)
    private val coldPermits = Semaphore(2)

    // Query parameters that change on every request and say nothing about the image
    private val volatileQueryParam = Regex("""([?&])(?:_t|nocache|timestamp)=[^&#]*(&?)""")

    /** The disk and memory cache key of an image URL. */
    fun cacheKey(url: String): String = url.replace(volatileQueryParam, CacheKeyQueryReplacer)

    /**
     * The request the reader's image views load: the shared cache key, the forum's cookie and
     * referer. [reloadTrigger] takes part in the request, so a new value loads it again; [isTurbo]
     * (the page on screen) shows it at once, without a crossfade.
     */
    fun newImageRequestBuilder(
        context: Context,
        imageUrl: String,
        cookie: String,
        reloadTrigger: Int,
        isTurbo: Boolean
    ): ImageRequest.Builder {
        val key = cacheKey(imageUrl)
        return ImageRequest.Builder(context)
            .data(imageUrl)
            .diskCacheKey(key)
            .memoryCacheKey(key)
            .addHeader("User-Agent", RequestConfig.UA)
            .addHeader("Referer", RequestConfig.BASE_URL + "/")
            .apply { if (cookie.isNotBlank() && BBSGlobalWebViewClient.isYamiboUrl(imageUrl)) addHeader("Cookie", cookie) }
            .setParameter("reloadTrigger", reloadTrigger, memoryCacheKey = null)
            .crossfade(!isTurbo)
    }

    /** Removes one image from the disk and memory caches. */
    suspend fun evict(context: Context, url: String) = evictCachedImage(url, context)

    /** Removes a favorite's images from the disk and memory caches. */
    suspend fun evictAll(context: Context, urls: List<String>) = evictAllCachedImages(context, urls)

    /**
     * Starts loading a chapter that is being opened: the image at [startIndex] first, then the
     * following ones (and those before it last) into the disk cache.
     */
    fun handoffPrefetch(
        context: Context,
        urls: List<String>,
        startIndex: Int,
        referer: Map<String, String> = emptyMap(),
        cookie: String? = null
    ) {
        if (urls.isEmpty()) return
        val start = startIndex.coerceIn(urls.indices)
        val ordered = urls.drop(start) + urls.take(start)
        val owner = "handoff:" + cacheKey(urls[start])
        val first = ensureDiskCached(context.applicationContext, ordered.first(), referer, owner, Source.HANDOFF_HOT, true, cookie)
        scope.launch { runHandoffPrefetch(ordered, first, context, referer, owner, cookie) }
    }

    /**
     * The reader's page on screen is [currentIndex] of [urls]: loads it, then the window after it
     * (and the page before) once it is in; images that left the window are let go.
     * Right-to-left turning shows the pages mirrored, but the reading order, and so the window,
     * stays the same.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateNativeWindow(
        context: Context,
        ownerKey: String,
        urls: List<String>,
        currentIndex: Int,
        cookie: String,
        isVerticalMode: Boolean,
        isRtl: Boolean
    ) {
        if (currentIndex !in urls.indices) return cancelNativeWindow(ownerKey)
        ownerLastIndex[ownerKey] = currentIndex
        // The strip shows more than one image at a time, so it looks further ahead
        val ahead = if (isVerticalMode) 4 else 3
        val specs = ((currentIndex + 1)..(currentIndex + ahead)).filter { it in urls.indices }
            .map { PrefetchSpec(urls[it], it - currentIndex) } +
            listOfNotNull((currentIndex - 1).takeIf { it >= 0 }?.let { PrefetchSpec(urls[it], ahead + 1) })
        val keep = (specs.map { cacheKey(it.url) } + cacheKey(urls[currentIndex])).toSet()
        synchronized(lock) {
            ownerUrlKeys[ownerKey]?.filter { it !in keep }?.forEach { releaseLocked(ownerKey, it) }
        }
        val visible = ensureDiskCached(context, urls[currentIndex], emptyMap(), ownerKey, Source.VISIBLE, true, cookie)
        scope.launch { prefetchAfterVisibleLoad(ownerKey, currentIndex, visible, specs, context, cookie) }
    }

    /** Lets go of every image the reader [ownerKey] asked for. */
    fun cancelNativeWindow(ownerKey: String) {
        ownerLastIndex.remove(ownerKey)
        synchronized(lock) { ownerUrlKeys[ownerKey]?.toList()?.forEach { releaseLocked(ownerKey, it) } }
    }

    /** Lets go of the hand-offs' cold prefetches when the reader [ownerKey] is left. */
    @Suppress("UNUSED_PARAMETER")
    fun cancelChapterColdPrefetches(ownerKey: String) {
        synchronized(lock) {
            chapterColdOwners.toList().forEach { owner -> ownerUrlKeys[owner]?.toList()?.forEach { releaseLocked(owner, it) } }
        }
    }

    fun countDiskCachedPages(context: Context, urls: List<String>): Int {
        val diskCache = Coil.imageLoader(context).diskCache ?: return 0
        return urls.map(::cacheKey).distinct().count { key -> openSnapshot(diskCache, key)?.use { true } ?: false }
    }

    fun sumDiskCachedBytes(context: Context, urls: List<String>): Long {
        val diskCache = Coil.imageLoader(context).diskCache ?: return 0L
        return urls.map(::cacheKey).distinct().sumOf { key -> openSnapshot(diskCache, key)?.use { it.data.toFile().length() } ?: 0L }
    }

    /**
     * A WebView's request for a forum image, answered from the disk cache: the image is loaded
     * into it first when needed. Null when it can't be had. Call it off the main thread.
     */
    fun interceptForWebView(context: Context, url: String, headers: Map<String, String>): WebResourceResponse? {
        val diskCache = Coil.imageLoader(context).diskCache ?: return null
        val key = cacheKey(url)
        openSnapshot(diskCache, key)?.let { return createResponse(url, it) }
        val deferred = ensureDiskCached(context.applicationContext, url, headers, "webview", Source.VISIBLE, true, null)
        return runBlocking { interceptForWebViewResponse(diskCache, key, deferred, url) }
    }

    internal fun openSnapshot(diskCache: DiskCache, key: String): DiskCache.Snapshot? =
        runCatching { diskCache.openSnapshot(key) }.getOrNull()

    internal fun createResponse(url: String, snapshot: DiskCache.Snapshot): WebResourceResponse {
        val bytes = snapshot.use { it.data.toFile().readBytes() }
        val ext = url.substringBefore('?').substringAfterLast('.', "").lowercase()
        val mime = when (ext) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
        return WebResourceResponse(mime, null, ByteArrayInputStream(bytes))
    }

    internal suspend fun withPermitFor(source: Source, block: suspend () -> LoadResult): LoadResult =
        (if (source == Source.HANDOFF_COLD) coldPermits else hotPermits).withPermit { block() }

    /** One Coil load of [url] into the disk cache (the memory cache only for the page on screen). */
    internal suspend fun executeCoilLoad(
        ctx: Context,
        url: String,
        headers: Map<String, String>,
        source: Source,
        injectCookieOnlyForSamePlatformMedia: Boolean,
        explicitCookieOverride: String?
    ): LoadResult {
        val key = cacheKey(url)
        val loader = Coil.imageLoader(ctx)
        if (loader.diskCache?.let { openSnapshot(it, key) }?.use { true } == true) return LoadResult.SUCCESS
        val cookie = (explicitCookieOverride ?: runCatching { CookieManager.getInstance().getCookie(RequestConfig.BASE_URL) }.getOrNull())
            ?.takeIf { it.isNotBlank() && (!injectCookieOnlyForSamePlatformMedia || BBSGlobalWebViewClient.isYamiboUrl(url)) }
        val request = ImageRequest.Builder(ctx)
            .data(url)
            .diskCacheKey(key)
            .memoryCacheKey(key)
            .memoryCachePolicy(if (source == Source.VISIBLE) CachePolicy.ENABLED else CachePolicy.DISABLED)
            .apply { if (source != Source.VISIBLE) size(100) }
            .addHeader("User-Agent", RequestConfig.UA)
            .addHeader("Referer", headers["Referer"] ?: (RequestConfig.BASE_URL + "/"))
            .apply { if (cookie != null) addHeader("Cookie", cookie) }
            .build()
        return if (loader.execute(request) is SuccessResult) LoadResult.SUCCESS else LoadResult.NETWORK_FAILED
    }

    /**
     * Makes sure [url] is (being) loaded into the disk cache for [ownerKey]: joins the load of the
     * same key when one runs, else starts one.
     */
    internal fun ensureDiskCached(
        ctx: Context,
        url: String,
        headers: Map<String, String>,
        ownerKey: String,
        source: Source,
        injectCookieOnlyForSamePlatformMedia: Boolean,
        cookie: String?
    ): Deferred<LoadResult> {
        val key = cacheKey(url)
        val appContext = ctx.applicationContext
        synchronized(lock) {
            cancelJobs.remove(key)?.cancel()
            ownerUrlKeys.getOrPut(ownerKey) { HashSet() } += key
            if (source == Source.HANDOFF_COLD) chapterColdOwners += ownerKey
            inFlight[key]?.let { entry ->
                entry.owners += ownerKey
                return entry.deferred
            }
            val ref = AtomicReference<Deferred<LoadResult>?>()
            val deferred = scope.async(start = CoroutineStart.LAZY) {
                runEnsureDiskCachedLoad(source, url, appContext, headers, injectCookieOnlyForSamePlatformMedia, cookie, key, ref)
            }
            ref.set(deferred)
            inFlight[key] = InFlightEntry(deferred, mutableSetOf(ownerKey))
            deferred.start()
            return deferred
        }
    }

    internal fun startWindowPrefetch(specs: List<PrefetchSpec>, context: Context, ownerKey: String, cookie: String) {
        specs.sortedWith(PrefetchSpecRankComparator()).forEach {
            ensureDiskCached(context, it.url, emptyMap(), ownerKey, Source.WINDOW, true, cookie)
        }
    }

    internal fun unregisterChapterColdOwner(owner: String) {
        chapterColdOwners.remove(owner)
    }

    /** [ownerKey] no longer needs [key]; a load nobody needs is cancelled after a grace period. Holds [lock]. */
    private fun releaseLocked(ownerKey: String, key: String) {
        ownerUrlKeys[ownerKey]?.let { keys ->
            keys.remove(key)
            if (keys.isEmpty()) {
                ownerUrlKeys.remove(ownerKey)
                unregisterChapterColdOwner(ownerKey)
            }
        }
        val entry = inFlight[key] ?: return
        entry.owners.remove(ownerKey)
        if (entry.owners.isEmpty() && cancelJobs[key] == null) {
            cancelJobs[key] = scope.launch { releaseOwnerAfterDelay(key) }
        }
    }
}
