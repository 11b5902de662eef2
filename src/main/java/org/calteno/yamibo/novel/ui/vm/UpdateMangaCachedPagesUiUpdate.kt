/*
 * Delegates entirely to updateUiList and adds no logic of its own.
 */
package org.calteno.yamibo.novel.ui.vm

internal fun FavoriteVM.updateMangaCachedPagesUiUpdate() {
    updateUiList()
}
