/*
 * Wraps a Context as a String callback that shows each message with YamiboToast.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class ShowMessageToast(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(message: String) {
        YamiboToast.show(context, message)
    }
}
