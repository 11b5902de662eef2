/*
 * Reports a failed cache clear by passing a fixed message to the toast callback.
 */
package org.calteno.yamibo.novel.ui.vm

internal fun FavoriteVM.clearFavoriteCacheFailedBlock(onToast: (String) -> Unit) {
    onToast("缓存清理失败")
}
