/*
 * Passes each message it receives, such as a delete result, to YamiboToast using the stored
 * context.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class DeleteResultToast(private val context: Context) : (String) -> Unit {
    override fun invoke(msg: String) {
        YamiboToast.show(context, msg)
    }
}
