/*
 * Confirms bulk deletion. It hides the confirm dialog first, then asks the view model to delete
 * the selected favorites, showing each message it reports as a toast.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.widget.YamiboToast

internal class ConfirmDeleteSelected(
    private val favoriteVM: FavoriteVM,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
        favoriteVM.deleteSelectedFavorites { msg -> YamiboToast.show(context, msg) }
    }
}
