/*
 * Shows the chosen history date range as a tinted chip and clears the range when the chip is
 * tapped. The two MutableState holders are owned by the caller: this code reads them to build the
 * label and writes null to both on click. The next composition then takes the early return below,
 * so the chip goes away.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AnimatedVisibilityScope.HistoryDateRangeLabel(
    selectedStartDateMillis: MutableState<Long?>,
    selectedEndDateMillis: MutableState<Long?>
) {
        // With no start date there is nothing to show, so nothing is emitted. This is also the
        // path taken right after the chip is tapped.
        val startMillis = selectedStartDateMillis.value ?: return
        // A missing end date means a single-day range
        val endMillis = selectedEndDateMillis.value ?: startMillis
        // Equal bounds collapse to a single date from formatDateOnly. For example, start 1000 with
        // end null gives end 1000 and one date, while start 1000 and end 2000 are joined with " -
        // ".
        val rangeText = if (startMillis == endMillis) {
            formatDateOnly(startMillis)
        } else {
            "${formatDateOnly(startMillis)} - ${formatDateOnly(endMillis)}"
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 4.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole chip is the tap target, and a tap resets both bounds together so a lone
            // end date is never left behind.
            Surface(
                modifier = Modifier.clickable {
                    selectedStartDateMillis.value = null
                    selectedEndDateMillis.value = null
                },
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                content = {
                    Text(
                        text = rangeText,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        maxLines = 1,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            )
        }
    }
