/*
 * Binds one day's millisecond value to a tap handler.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class SelectDayAction(
    private val dayMillis: Long,
    private val draftStart: MutableState<Long?>,
    private val draftEnd: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        // Passes the fixed day together with the shared draft range states to selectDay.
        selectDay(draftStart, draftEnd, dayMillis)
    }
}
