/*
 * Refreshes the view model's UI list, then sends onToast a message chosen by type: 1 novel, 2
 * manga, anything else "other".
 */
package org.calteno.yamibo.novel.ui.vm

class FavoriteVMSetFavoriteTypeManuallyToast(
    private val vm: FavoriteVM,
    private val onToast: (String) -> Unit,
    private val type: Int
) {
    fun run() {
        vm.updateUiList()
        val msg = when (type) {
            1 -> "已设为小说"
            2 -> "已设为漫画"
            else -> "已设为其他，仅从收藏页过滤"
        }
        onToast(msg)
    }
}
