/*
 * Delegates entirely to updateUiList, the same as the cached-pages variant.
 */
package org.calteno.yamibo.novel.ui.vm

internal fun FavoriteVM.updateMangaProgressUiUpdate() {
    updateUiList()
}
