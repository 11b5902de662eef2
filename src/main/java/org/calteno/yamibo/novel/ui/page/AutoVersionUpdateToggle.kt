/*
 * Object that puts the auto version update switch in the shared flag and saves it through
 * SettingsUtil.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.SettingsUtil

object AutoVersionUpdateToggle : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        GlobalData.isAutoVersionUpdateEnabled.value = enabled
        SettingsUtil.saveAutoVersionUpdateMode(enabled)
    }
}
