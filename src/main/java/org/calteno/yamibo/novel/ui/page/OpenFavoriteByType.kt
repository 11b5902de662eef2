/*
 * Opens a favorite according to a resolved type. Type 1 clears the novel update flag and goes to
 * the reader route, and type 2 clears the manga flag and hands off to openMangaFavorite.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.NavController
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class OpenFavoriteByType(
    private val favoriteVM: FavoriteVM,
    private val item: Favorite,
    private val navController: NavController,
    private val encodedUrl: String,
    private val openMangaFavorite: (Favorite) -> Unit,
) : (Int) -> Unit {
    override fun invoke(type: Int) {
        favoriteVM.updateStrategyBeforeNavigation(type)
        // Any other type, such as the fallback 3, opens the web page route.
        when (type) {
            1 -> {
                favoriteVM.clearNovelUpdateCheckFlag(item.url)
                navController.navigate("ReaderPage/$encodedUrl")
            }
            2 -> {
                favoriteVM.clearMangaUpdateCheckFlag(item.url)
                openMangaFavorite(item)
            }
            else -> navController.navigate("OtherWebPage/$encodedUrl")
        }
    }
}
