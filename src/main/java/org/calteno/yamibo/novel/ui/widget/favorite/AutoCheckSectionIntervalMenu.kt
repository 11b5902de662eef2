/*
 * Builds the dropdown content for the auto-check interval: one item per preset interval, then a
 * divider, then a custom-interval entry. Every item closes the menu by clearing the shared
 * expanded state. A preset item passes its value to the change callback, while the custom entry
 * sets the dialog state instead.
 */
package org.calteno.yamibo.novel.ui.widget.favorite

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AutoCheckSectionIntervalMenu(
    private val intervals: List<Int>,
    private val showCustomDialog: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val onIntervalChange: (Int) -> Unit
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // Items appear in list order; an empty list leaves only the divider and the custom entry.
        for (interval in intervals) {
            DropdownMenuItem(
                text = {
                    Text(
                        text = formatCheckInterval(interval)
                    )
                },
                onClick = {
                    onIntervalChange(
                        interval
                    )
                    expanded.value = false
                }
            )
        }
        HorizontalDivider()
        // 自定义间隔入口
        DropdownMenuItem(
            text = ComposableSingletons.FavoriteAutoCheckSectionKt.`lambda-1`,
            onClick = {
                showCustomDialog.value = true
                expanded.value = false
            }
        )
    }
}
