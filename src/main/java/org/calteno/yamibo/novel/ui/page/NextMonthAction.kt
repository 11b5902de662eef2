/*
 * Moves the shown month forward, keeping the month as a zero-based index (0 to 11) next to a year.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class NextMonthAction(
    private val displayMonth0: MutableState<Int>,
    private val displayYear: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Index 11 is December, so it wraps to 0 and the year goes up by one, for example 11 in
        // year Y becomes 0 in year Y+1.
        if (displayMonth0.value == 11) {
            displayYear.value = displayYear.value + 1
            displayMonth0.value = 0
        } else {
            displayMonth0.value = displayMonth0.value + 1
        }
    }
}
