/*
 * Function object that writes its Boolean argument into GlobalData.isClickToTopEnabled.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppClickToTopEnabledSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isClickToTopEnabled.value = v
    }
}
