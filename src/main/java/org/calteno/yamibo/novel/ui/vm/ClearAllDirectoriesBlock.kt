/*
 * Only invokes the supplied callback and does no other work.
 */
package org.calteno.yamibo.novel.ui.vm

internal fun FavoriteVM.clearAllDirectoriesBlock(callback: () -> Unit) {
    callback()
}
