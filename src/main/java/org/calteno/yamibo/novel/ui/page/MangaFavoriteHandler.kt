/*
 * Takes a probed manga's image URLs, title and HTML and opens the native reader at the saved page,
 * prefetching images first. It stores the list and entry index in GlobalData, and the route
 * carries only the encoded URLs. If no usable URL is left, it calls the fallback instead. It
 * checks and sets the flag it shares with the fallback.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

internal class MangaFavoriteHandler(
    private val navigationHandled: Ref.BooleanRef,
    private val openFallback: () -> Unit,
    private val favorite: Favorite,
    private val context: Context,
    private val navController: NavController,
    private val encodedTarget: String,
    private val encodedOriginal: String,
    private val probingUrl: MutableState<String?>,
    private val probingJob: MutableState<Job?>
) : (List<String>, String, String) -> Unit {
    override fun invoke(manifest: List<String>, title: String, html: String) {
        if (navigationHandled.element) return

        // Trims each entry, drops blank ones and removes duplicates in first-seen order, e.g. ["
        // a.jpg", "", "a.jpg", "b.jpg"] becomes [a.jpg, b.jpg].
        val urls = manifest
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
        // The flag is still unset here, so the fallback can navigate.
        if (urls.isEmpty()) {
            openFallback()
            return
        }

        navigationHandled.element = true
        // Clamps the saved page into range, e.g. lastPage 12 with 5 URLs gives 4 and a negative
        // value gives 0; urls is non-empty, so lastIndex is at least 0.
        val entryIndex = favorite.lastPage.coerceIn(0, urls.lastIndex)

        // The cast throws ClassCastException unless context is a ComponentActivity.
        MangaImagePipeline.handoffPrefetch(
            (context as ComponentActivity).applicationContext,
            urls,
            entryIndex
        )
        GlobalData.tempMangaUrls = urls
        GlobalData.tempHtml = html
        GlobalData.tempTitle = title
        GlobalData.tempMangaIndex = entryIndex

        navController.navigate("NativeMangaPage?url=$encodedTarget&originalUrl=$encodedOriginal")

        probingUrl.value = null
        probingJob.value = null
    }
}
