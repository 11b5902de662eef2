/*
 * Handler that discards its message, usable wherever a (String) -> Unit is required.
 */
package org.calteno.yamibo.novel.ui.vm

object FavoriteVMSetFavoriteTypeManuallyNoOp : (String) -> Unit {
    override fun invoke(message: String) {
    }
}
