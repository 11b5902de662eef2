/*
 * A no-argument callback that restarts the app through BackupUtil, using the held context.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.util.BackupUtil

internal class MinePageRestartClick(
    private val context: Context
) : () -> Unit {
    override fun invoke() { BackupUtil.restartApp(context) }
}
