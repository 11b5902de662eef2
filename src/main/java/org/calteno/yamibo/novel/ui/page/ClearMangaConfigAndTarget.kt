/*
 * Cancels the manga update-check dialog: hides it and drops the favorite it was opened for,
 * without starting a check.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.Favorite

internal class ClearMangaConfigAndTarget(
    private val showMangaConfigDialog: MutableState<Boolean>,
    private val mangaUpdateCheckTarget: MutableState<Favorite?>,
) : () -> Unit {
    override fun invoke() {
        showMangaConfigDialog.value = false
        mangaUpdateCheckTarget.value = null
    }
}
