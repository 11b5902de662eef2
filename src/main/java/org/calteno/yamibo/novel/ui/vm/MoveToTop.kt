/*
 * Moves one favorite's URL to the top of the list via FavoriteUtil.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

/**
 * 挂起方式更新某条收藏的“置顶”顺序：将指定 URL 对应的收藏项移到列表顶部。
 */
internal suspend fun moveToTop(url: String) {
    FavoriteUtil.moveUrlToTopSuspend(url)
}
