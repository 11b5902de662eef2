package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

/**
 * Without a start day both ends are null, whatever end was drafted. onDismiss always runs after
 * onConfirm.
 */
internal class HeatmapConfirmAction(
    private val onConfirm: (Long?, Long?) -> Unit,
    private val onDismiss: () -> Unit,
    private val draftStart: MutableState<Long?>,
    private val draftEnd: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        // With only a start day picked, the range ends on that same day
        onConfirm(
            draftStart.value,
            if (draftStart.value == null) null else {
                draftEnd.value ?: draftStart.value
            }
        )
        onDismiss()
    }
}
