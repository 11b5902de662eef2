/*
 * Moves the shown month back, keeping the month as a zero-based index (0 to 11) next to a year.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class PreviousMonthAction(
    private val displayMonth0: MutableState<Int>,
    private val displayYear: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Index 0 is January, so it wraps to 11 and the year goes down by one, for example 0 in
        // year Y becomes 11 in year Y-1.
        if (displayMonth0.value == 0) {
            displayYear.value = displayYear.value - 1
            displayMonth0.value = 11
        } else {
            displayMonth0.value = displayMonth0.value - 1
        }
    }
}
