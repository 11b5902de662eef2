/*
 * Probes a favorite's manga URL and opens either the native reader through MangaFavoriteHandler or
 * the web reader through MangaFavoriteFallback. Both get one BooleanRef, so whichever navigates
 * first sets it and the other then returns. The prober is given both callbacks. A thrown error
 * also leads to the fallback.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.util.manga.MangaProber

internal suspend fun openMangaFavorite(
    context: Context,
    targetUrl: String,
    navController: NavController,
    encodedTarget: String,
    encodedOriginal: String,
    favorite: Favorite,
    probingUrl: MutableState<String?>,
    probingJob: MutableState<Job?>
) {
    // Starts false and is set only by the callback that navigates.
    val navigationHandled = Ref.BooleanRef()
    val fallback = MangaFavoriteFallback(
        navigationHandled = navigationHandled,
        navController = navController,
        encodedTarget = encodedTarget,
        encodedOriginal = encodedOriginal,
        favorite = favorite,
        probingUrl = probingUrl,
        probingJob = probingJob
    )
    val handler = MangaFavoriteHandler(
        navigationHandled = navigationHandled,
        openFallback = fallback,
        favorite = favorite,
        context = context,
        navController = navController,
        encodedTarget = encodedTarget,
        encodedOriginal = encodedOriginal,
        probingUrl = probingUrl,
        probingJob = probingJob
    )

    try {
        MangaProber().probeUrl(
            context,
            targetUrl,
            true,
            handler,
            fallback
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops without opening the fallback; kotlinx's
        // CancellationException is this same class on the JVM.
        throw error
    } catch (ignored: Throwable) {
        // Any other probing error opens the web reader, unless the handler already navigated.
        fallback()
    } finally {
        // Navigation clears the probing state itself; only clear it here when nothing navigated.
        if (!navigationHandled.element) {
            probingUrl.value = null
            probingJob.value = null
        }
    }
}
