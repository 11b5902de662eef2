/*
 * String callback bound to a Context that shows each message with YamiboToast, the same as
 * ShowMessageToast.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class TypeChangeMessageCallback(
    private val context: Context
) : (String) -> Unit {
    override fun invoke(message: String) {
        YamiboToast.show(context, message)
    }
}
