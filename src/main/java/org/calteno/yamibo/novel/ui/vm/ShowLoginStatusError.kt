/*
 * Shows a 1.5-second toast reporting a login status error.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal fun FavoriteVM.showLoginStatusError() {
    YamiboToast.show(applicationContext, "登录状态异常", 1500L)
}
