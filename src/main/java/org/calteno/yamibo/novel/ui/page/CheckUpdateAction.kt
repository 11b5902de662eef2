package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

/**
 * The refresh action of a row whose update check found something or failed: checks it again.
 */
internal class CheckUpdateAction(
    private val favoriteVM: FavoriteVM,
    private val item: Favorite,
) : () -> Unit {
    /**
     * Hands this item to the view model's update check on each call.
     */
    override fun invoke() {
        favoriteVM.checkUpdateAfterTypeProbe(item)
    }
}

/**
 * The item menu's "检查更新": checks by the favorite's type; a manga without a config opens the
 * config dialog instead.
 */
internal class FavoriteCheckUpdateAction(
    private val target: Favorite,
    private val favoriteVM: FavoriteVM,
    private val mangaCheckMap: Map<String, MangaUpdateCheckProfile>,
    private val openMangaConfig: (Favorite) -> Unit,
    private val itemActionTarget: MutableState<Favorite?>
) : () -> Unit {
    override fun invoke() {
        // Types outside 0 to 3 start no check, but the item menu is still closed.
        when (target.type) {
            0 -> favoriteVM.checkUpdateAfterTypeProbe(target)
            1 -> favoriteVM.checkNovelUpdate(target)
            // A manga is checked only when a profile exists under its url. Otherwise its config is
            // opened instead.
            2 -> if (mangaCheckMap[target.url] != null) {
                favoriteVM.checkMangaUpdate(target)
            } else {
                openMangaConfig(target)
            }

            3 -> favoriteVM.checkOtherUpdate(target)
        }
        itemActionTarget.value = null
    }
}
