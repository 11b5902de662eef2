/*
 * Function object that stores its Boolean argument into GlobalData.isDarkMode.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppDarkModeSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isDarkMode.value = v
    }
}
