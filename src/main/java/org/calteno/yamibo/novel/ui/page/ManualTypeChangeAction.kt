/*
 * Callback that asks FavoriteVM to set the given favorite's type manually to 3, with messages
 * shown through TypeChangeMessageCallback.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class ManualTypeChangeAction(
    private val favoriteVM: FavoriteVM,
    private val target: Favorite,
    private val context: Context,
    private val itemActionTarget: MutableState<Favorite?>
) : () -> Unit {
    override fun invoke() {
        favoriteVM.setFavoriteTypeManually(
            fav = target,
            targetType = 3,
            onMessage = TypeChangeMessageCallback(context)
        )
        // Unlike the cache action, the target is reset after the request is made.
        itemActionTarget.value = null
    }
}
