package org.calteno.yamibo.novel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.calteno.yamibo.novel.ui.page.NativeMangaPage

/**
 * Renders NativeMangaPage from the url and originalUrl arguments of the back stack entry (a
 * composable lambda: a class implementing a composable function type does not compile to one).
 */
internal fun NativeMangaPageDestination(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    // A missing url argument becomes an empty string, never null, so NativeMangaPage always
    // receives a non-null url.
    val url = backStackEntry.arguments?.getString("url") ?: ""
    // 空白的 originalUrl 视为未提供, 退回到 url
    val originalUrlRaw =
        backStackEntry.arguments?.getString("originalUrl")
            ?.takeIf { it.isNotBlank() }
    NativeMangaPage(
        url = url,
        originalUrl = originalUrlRaw ?: url,
        navController = navController
    )
}
