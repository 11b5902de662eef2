/*
 * Handles confirming the manga update-check dialog. It closes the dialog and, for the SEARCH
 * strategy, builds optional search terms from the dialog's fields. It passes them to the view
 * model with the target favorite, then clears the target.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class CheckMangaUpdate(
    private val showMangaConfigDialog: MutableState<Boolean>,
    private val mangaUpdateCheckTarget: MutableState<Favorite?>,
    private val favoriteVM: FavoriteVM,
    private val selectedStrategy: MutableState<MangaUpdateCheckStrategy>,
    private val keyword1: MutableState<String>,
    private val keyword2: MutableState<String>,
    private val bookName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showMangaConfigDialog.value = false
        val target = mangaUpdateCheckTarget.value
        if (target != null) {
            // Keywords are trimmed, empty ones dropped and the rest joined by one space, e.g. " a
            // " and "" give "a". Other strategies send no keyword.
            val queryKeyword: String = if (selectedStrategy.value == MangaUpdateCheckStrategy.SEARCH) {
                listOf(keyword1.value.trim(), keyword2.value.trim())
                    .filter { it.isNotEmpty() }
                    .joinToString(" ")
            } else ""
            val queryBookName: String? = if (selectedStrategy.value == MangaUpdateCheckStrategy.SEARCH) {
                // The book name is not trimmed; only an all-blank value becomes null.
                bookName.value.ifBlank { null }
            } else null
            // Both keywords empty gives "", which becomes null here.
            favoriteVM.checkMangaUpdate(target, selectedStrategy.value, queryKeyword.ifBlank { null }, queryBookName)
        }
        // Runs even when target was null, so the pending target always ends cleared.
        mangaUpdateCheckTarget.value = null
    }
}
