/*
 * Builds the callback that passes scraped manga image URLs, title and HTML to the native manga
 * page. It cleans the URLs, starts prefetching from index 0, and stores the data in GlobalData for
 * the next screen to read. It then navigates with the back-stack trimming from
 * fallbackNavigateOptions and clears the probing state after a delay.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * URLs are trimmed, blanks dropped and duplicates removed in first-seen order, so [" a ", "", "a"]
 * becomes ["a"]; context must be a ComponentActivity for the cast.
 */
internal fun fallbackNavigateHandler(
    context: Context,
    navController: NavController,
    encodedChapterUrl: String,
    encodedOriginalUrl: String,
    scope: CoroutineScope,
    previousRoute: String?,
    probingUrl: MutableState<String?>,
    probingJob: MutableState<Job?>
): (List<String>, String, String) -> Unit = { urls, title, html ->
    val normalizedUrls = urls
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
    val appContext = (context as ComponentActivity).applicationContext
    MangaImagePipeline.handoffPrefetch(appContext, normalizedUrls, 0)
    GlobalData.tempMangaUrls = normalizedUrls
    GlobalData.tempHtml = html
    GlobalData.tempTitle = title
    GlobalData.tempMangaIndex = 0
    navController.navigate(
        "NativeMangaPage?url=$encodedChapterUrl&originalUrl=$encodedOriginalUrl",
        fallbackNavigateOptions(previousRoute, navController)
    )
    scope.launch { clearProbingAfterDelay(probingUrl, probingJob) }
}
