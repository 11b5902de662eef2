package org.calteno.yamibo.novel.ui.vm

/**
 * 普通全收藏刷新逻辑
 */
internal suspend fun FavoriteVM.executeActualRefreshFetch(
    isSmartSync: Boolean,
    currentGen: Long
) {
    // 智能同步时同时作为强制刷新标志与同步操作标志，并带入当前代次号
    fetchAllFavoritesSuspend(isSmartSync, isSmartSync, currentGen)
}
