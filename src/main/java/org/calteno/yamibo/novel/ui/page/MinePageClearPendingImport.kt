/*
 * A no-argument callback that drops the pending import by setting the shared URI state to null.
 */
package org.calteno.yamibo.novel.ui.page

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class MinePageClearPendingImport(
    private val pendingImportUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        pendingImportUri.value = null
    }
}
