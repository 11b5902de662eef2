/*
 * Asks FavoriteUtil to restore the given URL to its original, suspending until done.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.favorite.FavoriteUtil

internal suspend fun FavoriteVM.unpinToOriginalCoroutine(url: String) {
    FavoriteUtil.restoreUrlToOriginalSuspend(url)
}
