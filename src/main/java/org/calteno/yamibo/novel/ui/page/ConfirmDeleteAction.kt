/*
 * Confirms deletion of one favourite by first clearing singleDeleteTarget, which ends the pending
 * confirmation, then asking FavoriteVM to delete target and toast the result message.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.compose.runtime.MutableState

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class ConfirmDeleteAction(
    private val favoriteVM: FavoriteVM,
    private val target: Favorite,
    private val singleDeleteTarget: MutableState<Favorite?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        singleDeleteTarget.value = null
        favoriteVM.deleteFavorite(target, DeleteResultToast(context))
    }
}
