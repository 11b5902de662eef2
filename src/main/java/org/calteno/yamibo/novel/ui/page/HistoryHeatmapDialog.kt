package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.YearMonth
import org.calteno.yamibo.novel.bean.HistoryEntry

/**
 * Picks a day into the draft range: the first tap sets the start, the second the end (an earlier
 * day becomes the start instead), and a tap after a whole range starts a new one.
 */
internal fun selectDay(draftStart: MutableState<Long?>, draftEnd: MutableState<Long?>, dayMillis: Long) {
    val start = draftStart.value
    when {
        start == null || draftEnd.value != null -> {
            draftStart.value = dayMillis
            draftEnd.value = null
        }
        dayMillis < start -> {
            draftStart.value = dayMillis
            draftEnd.value = start
        }
        else -> draftEnd.value = dayMillis
    }
}

/**
 * The heatmap calendar of one month: each day is tinted by how many entries were read on it
 * (described as "yyyy-MM-dd 浏览 N 条"). Tapping days drafts a day or a range; 确定 hands it to
 * [onConfirm] (both null when no day is picked, which clears the filter).
 */
@Composable
internal fun HistoryHeatmapDialog(
    entries: List<HistoryEntry>,
    initialStart: Long?,
    initialEnd: Long?,
    onConfirm: (Long?, Long?) -> Unit,
    onDismiss: () -> Unit
) {
    val shownDay = dayOf(initialStart ?: System.currentTimeMillis())
    val displayYear = remember { mutableStateOf(shownDay.year) }
    val displayMonth0 = remember { mutableStateOf(shownDay.monthValue - 1) }
    val draftStart = remember { mutableStateOf(initialStart) }
    val draftEnd = remember { mutableStateOf(initialEnd) }
    val counts = remember(entries) { entries.groupingBy { dayOf(it.timestamp) }.eachCount() }
    val maxCount = counts.values.maxOrNull() ?: 1
    val month = YearMonth.of(displayYear.value, displayMonth0.value + 1)
    val draftRange = draftStart.value?.let { dayOf(it)..dayOf(draftEnd.value ?: it) }
    val primary = MaterialTheme.colorScheme.primary

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = PreviousMonthAction(displayMonth0, displayYear)) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "上个月")
                }
                Text(
                    "${month.year}年${month.monthValue}月",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    fontSize = 18.sp
                )
                IconButton(onClick = NextMonthAction(displayMonth0, displayYear)) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下个月")
                }
            }
        },
        text = {
            Column {
                Row(modifier = Modifier.fillMaxWidth()) {
                    listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                        Text(
                            it,
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                // Monday-first weeks: blank cells before the 1st and after the last day.
                val leading = month.atDay(1).dayOfWeek.value - 1
                val cells = List(leading) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
                cells.chunked(7).forEach { week ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        (0 until 7).forEach { i ->
                            val day = week.getOrNull(i)
                            if (day == null) {
                                Spacer(Modifier.weight(1f))
                                return@forEach
                            }
                            val count = counts[day] ?: 0
                            val isPicked = draftRange != null && day in draftRange
                            val cellColor = when {
                                isPicked -> primary
                                count > 0 -> primary.copy(alpha = 0.15f + 0.55f * count / maxCount)
                                else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            }
                            val millis = dayMillis(day)
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .padding(vertical = 1.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(cellColor)
                                    .clickable(onClick = SelectDayAction(millis, draftStart, draftEnd))
                                    .semantics { contentDescription = "${formatDateOnly(millis)} 浏览 $count 条" },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    "${day.dayOfMonth}",
                                    fontSize = 12.sp,
                                    color = if (isPicked) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    text = draftStart.value?.let { start ->
                        val end = draftEnd.value ?: start
                        if (end == start) formatDateOnly(start) else "${formatDateOnly(start)} - ${formatDateOnly(end)}"
                    } ?: "点选一天，或先后点选起止两天",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        confirmButton = {
            TextButton(onClick = HeatmapConfirmAction(onConfirm, onDismiss, draftStart, draftEnd)) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}
