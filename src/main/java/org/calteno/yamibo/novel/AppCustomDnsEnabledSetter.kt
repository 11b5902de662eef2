/*
 * Function object that stores its Boolean argument into GlobalData.isCustomDnsEnabled.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppCustomDnsEnabledSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isCustomDnsEnabled.value = v
    }
}
