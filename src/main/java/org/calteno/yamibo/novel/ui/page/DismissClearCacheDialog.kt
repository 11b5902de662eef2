/*
 * Closes the clear-cache dialog by lowering its visibility flag, and leaves all cache state alone.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class DismissClearCacheDialog(
    private val showClearCacheDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearCacheDialog.value = false
    }
}
