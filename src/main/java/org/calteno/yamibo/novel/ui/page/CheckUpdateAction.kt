package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

private class CheckUpdateAction(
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
