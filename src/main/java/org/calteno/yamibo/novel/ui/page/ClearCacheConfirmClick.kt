/*
 * Confirms the clear-cache dialog: it hides the dialog, raises the busy flag, and then clears
 * every cache off the main thread in a coroutine on the supplied scope.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.util.CacheMaintenance

internal class ClearCacheConfirmClick(
    private val scope: CoroutineScope,
    private val showClearCacheDialog: MutableState<Boolean>,
    private val isClearingCache: MutableState<Boolean>,
    private val context: Context,
    private val cacheSizeBytes: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        showClearCacheDialog.value = false
        isClearingCache.value = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    CacheMaintenance.clearAll(context)
                }
                // This runs only if clearAll returns normally, so an exception leaves the previous
                // size on screen.
                cacheSizeBytes.value = 0L
            } finally {
                // This also runs on failure or cancellation, so the busy flag is always lowered.
                isClearingCache.value = false
            }
        }
    }
}
