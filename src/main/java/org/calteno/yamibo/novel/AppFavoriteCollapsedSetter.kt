/*
 * Function object that stores its Boolean argument into GlobalData.isFavoriteCollapsed.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppFavoriteCollapsedSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isFavoriteCollapsed.value = v
    }
}
