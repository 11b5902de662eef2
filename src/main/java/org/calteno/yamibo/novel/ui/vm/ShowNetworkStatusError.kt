/*
 * Shows a 1.5-second toast reporting a network status error.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal fun FavoriteVM.showNetworkStatusError() {
    YamiboToast.show(applicationContext, "网络状态异常", 1500L)
}
