/*
 * Same handling for a failed batch deletion: refresh the UI list first, then show a fixed
 * network-failure message.
 */
package org.calteno.yamibo.novel.ui.vm

internal class DeleteSelectedFavoritesNetworkErrorAction(
    private val vm: FavoriteVM,
    private val onToast: (String) -> Unit,
) {
    fun run() {
        vm.updateUiList()
        onToast("网络异常，删除失败")
    }
}
