/*
 * Function object that stores its Boolean argument into GlobalData.isDnsOptimizationEnabled.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppDnsOptimizationEnabledSetter : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        GlobalData.isDnsOptimizationEnabled.value = v
    }
}
