/*
 * Handles the auto clear cache switch: it updates the shared flag, saves the choice through
 * SettingsUtil, then passes the context and new value to CacheMaintenance.onAutoClearChanged.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.CacheMaintenance
import org.calteno.yamibo.novel.util.SettingsUtil

class AutoClearCacheToggle(private val context: Context) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        GlobalData.isAutoClearCacheEnabled.value = enabled
        SettingsUtil.saveAutoClearCacheMode(enabled)
        CacheMaintenance.onAutoClearChanged(context, enabled)
    }
}
