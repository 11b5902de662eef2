/*
 * Refreshes the list, then shows a toast whose message differs when the favorite's type is 2.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.Favorite

internal fun FavoriteVM.clearFavoriteCacheDoneBlock(favorite: Favorite, onToast: (String) -> Unit) {
    updateUiList()
    onToast(if (favorite.type == 2) "漫画图片缓存已清理" else "缓存已清理")
}
