/*
 * Opens the web-page manga reader at the favorite's last page, with fast-forward off, as the
 * fallback path, then clears the probing URL and job states. It shares its navigation flag with
 * MangaFavoriteHandler, so only the first of the two to run navigates.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

import org.calteno.yamibo.novel.bean.Favorite

internal class MangaFavoriteFallback(
    private val navigationHandled: Ref.BooleanRef,
    private val navController: NavController,
    private val encodedTarget: String,
    private val encodedOriginal: String,
    private val favorite: Favorite,
    private val probingUrl: MutableState<String?>,
    private val probingJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        // If the handler or an earlier call already navigated, this returns; the flag is set
        // before navigating, so a repeat call never pushes a second route.
        if (navigationHandled.element) return

        navigationHandled.element = true
        navController.navigate(
            "MangaWebPage/$encodedTarget/$encodedOriginal?" +
                "fastForward=false&initialPage=${favorite.lastPage}"
        )
        probingUrl.value = null
        probingJob.value = null
    }
}
