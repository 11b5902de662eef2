/*
 * Function object that stores its Boolean argument into GlobalData.isAutoSignInEnabled.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppAutoSignInEnabledSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isAutoSignInEnabled.value = v
    }
}
