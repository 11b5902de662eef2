/*
 * After a single favorite fails to delete, rebuilds the visible list, then shows a fixed
 * network-failure message.
 */
package org.calteno.yamibo.novel.ui.vm

internal class DeleteFavoriteNetworkErrorAction(
    private val vm: FavoriteVM,
    private val onToast: (String) -> Unit,
) {
    fun run() {
        vm.updateUiList()
        onToast("网络异常，删除失败")
    }
}
