/*
 * Function object that stores its String argument into GlobalData.customDnsUrl.
 */
package org.calteno.yamibo.novel

import org.calteno.yamibo.novel.global.GlobalData

internal object AppCustomDnsUrlSetter : (String) -> Unit {
    override fun invoke(v: String) {
        GlobalData.customDnsUrl.value = v
    }
}
