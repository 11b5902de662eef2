/*
 * Callback that resets the shared item-action target to null, then has FavoriteVM clear the given
 * favorite's cache, with any message it reports shown as a toast.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class ClearFavoriteCacheAction(
    private val favoriteVM: FavoriteVM,
    private val target: Favorite,
    private val itemActionTarget: MutableState<Favorite?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        itemActionTarget.value = null
        favoriteVM.clearFavoriteCache(
            fav = target,
            onMessage = ShowMessageToast(context)
        )
    }
}
