/*
 * Wraps a Context as a one-argument callback that shows each given message as a toast.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class ShowDeleteToast(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        YamiboToast.show(context, msg)
    }
}
