/*
 * Failure callback for a chapter probe: it drops the jump flag, opens the chapter's web page at
 * page 0 with fast-forward off in place of previousRoute, then clears the shared probe URL and
 * job.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.Job

internal class FallbackNavigateOnFailure(
    private val navController: NavController,
    private val encodedChapterUrl: String,
    private val encodedOriginalUrl: String,
    private val isJumpingChapter: MutableState<Boolean>,
    private val previousRoute: String,
    private val probingUrl: MutableState<String?>,
    private val probingJob: MutableState<Job?>
) : Function0<Unit> {
    override fun invoke() {
        // The flag is cleared first, so the UI leaves its jumping state even though the probe
        // failed.
        isJumpingChapter.value = false
        val safeRoute =
            "MangaWebPage/$encodedChapterUrl/$encodedOriginalUrl?fastForward=false&initialPage=0"
        // previousRoute is popped inclusively before the push, so the fallback page takes its
        // place on the back stack.
        navController.navigate(safeRoute, FallbackNavigateRoute(previousRoute, navController))
        probingUrl.value = null
        probingJob.value = null
    }
}
