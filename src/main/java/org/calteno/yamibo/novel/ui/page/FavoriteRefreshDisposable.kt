/*
 * On disposal of the favourite page's effect, marks the page as not visible in FavoriteVM and
 * dismisses the toast shown under FAVORITE_REFRESH_TOAST_KEY.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.DisposableEffectResult

import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class FavoriteRefreshDisposable(private val favoriteVM: FavoriteVM) : DisposableEffectResult {
    override fun dispose() {
        favoriteVM.setFavoritePageVisible(false)
        YamiboToast.dismiss(FAVORITE_REFRESH_TOAST_KEY)
    }
}
