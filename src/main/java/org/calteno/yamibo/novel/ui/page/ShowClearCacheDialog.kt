package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

/**
 * Click handler that opens the clear cache dialog by setting its state to true.
 */
class ShowClearCacheDialog(private val showClearCacheDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClearCacheDialog.value = true
    }
}
