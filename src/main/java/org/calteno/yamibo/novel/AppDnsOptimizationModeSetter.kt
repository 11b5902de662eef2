/*
 * Function object that stores its String argument into GlobalData.dnsOptimizationMode.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppDnsOptimizationModeSetter : (String) -> Unit {
    override fun invoke(v: String) {
        GlobalData.dnsOptimizationMode.value = v
    }
}
