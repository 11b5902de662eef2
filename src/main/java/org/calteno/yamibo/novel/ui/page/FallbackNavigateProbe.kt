/*
 * The probe's result is routed to one of two callbacks built from the same caller-owned state
 * holders. The success handler comes from fallbackNavigateHandler, and the failure path is a
 * FallbackNavigateOnFailure object. Because both callbacks share probingUrl and probingJob,
 * whichever one runs can reset them. Only the failure path receives isJumpingChapter, so that flag
 * is cleared here only when the probe fails.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.calteno.yamibo.novel.util.manga.MangaProber

/**
 * Probes targetUrl. Success goes to fallbackNavigateHandler. Failure opens the chapter at page 0,
 * replacing previousRoute, and clears probingUrl, probingJob and isJumpingChapter.
 */
internal suspend fun fallbackNavigateProbe(
    context: Context,
    targetUrl: String,
    navController: NavController,
    encodedChapterUrl: String,
    encodedOriginalUrl: String,
    scope: CoroutineScope,
    previousRoute: String,
    probingUrl: MutableState<String?>,
    probingJob: MutableState<Job?>,
    isJumpingChapter: MutableState<Boolean>
) {
    // Both callbacks are built eagerly as arguments, before probing begins, and they capture the
    // caller's states rather than copies of their values.
    val prober = MangaProber()
    // 第三个参数使用默认值
    prober.probeUrl(
        context,
        targetUrl,
        onSuccess = fallbackNavigateHandler(
            context,
            navController,
            encodedChapterUrl,
            encodedOriginalUrl,
            scope,
            previousRoute,
            probingUrl,
            probingJob
        ),
        onFailure = FallbackNavigateOnFailure(
            navController,
            encodedChapterUrl,
            encodedOriginalUrl,
            isJumpingChapter,
            previousRoute,
            probingUrl,
            probingJob
        )
    )
}
