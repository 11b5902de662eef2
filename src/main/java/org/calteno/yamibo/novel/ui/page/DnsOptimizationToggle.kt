/*
 * Object that puts the DNS optimization switch in the shared flag and saves it through
 * SettingsUtil.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.SettingsUtil

object DnsOptimizationToggle : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        GlobalData.isDnsOptimizationEnabled.value = enabled
        SettingsUtil.saveDnsOptimizationEnabled(enabled)
    }
}
