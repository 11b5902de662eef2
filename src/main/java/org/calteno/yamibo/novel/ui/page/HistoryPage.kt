package org.calteno.yamibo.novel.ui.page

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.calteno.yamibo.novel.bean.HistoryEntry
import org.calteno.yamibo.novel.ui.theme.YamiboColors
import org.calteno.yamibo.novel.util.darkThemeColor
import org.calteno.yamibo.novel.util.history.HistoryUtil

/** One day of the history: its header label and its entries, newest first. */
data class TimelineGroup(val label: String, val entries: List<HistoryEntry>)

private val DATE_ONLY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
private val ENTRY_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/** The local day of [millis]. */
internal fun dayOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()

/** Local midnight of [day], in millis. */
internal fun dayMillis(day: LocalDate): Long = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

internal fun formatDateOnly(millis: Long): String = DATE_ONLY.format(dayOf(millis))

internal fun formatEntryTime(millis: Long): String =
    ENTRY_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))

/** Groups the entries by local day, newest day and newest entry first: 今天, 昨天, then dates. */
internal fun groupHistoryByDay(entries: List<HistoryEntry>, now: Long): List<TimelineGroup> {
    val today = dayOf(now)
    return entries.sortedByDescending { it.timestamp }.groupBy { dayOf(it.timestamp) }.map { (day, list) ->
        val label = when (day) {
            today -> "今天"
            today.minusDays(1) -> "昨天"
            else -> DATE_ONLY.format(day)
        }
        TimelineGroup(label, list)
    }
}

/** The entries read between the start day and the end day (both included); all without a start. */
internal fun filterByDays(entries: List<HistoryEntry>, startMillis: Long?, endMillis: Long?): List<HistoryEntry> {
    if (startMillis == null) return entries
    val range = dayOf(startMillis)..dayOf(endMillis ?: startMillis)
    return entries.filter { dayOf(it.timestamp) in range }
}

@Composable
internal fun HistoryPageDeleteIcon() {
    Icon(Icons.Default.DeleteSweep, contentDescription = "清空")
}

/**
 * 浏览历史: the entries grouped by day under sticky headers, a date-range filter picked in the
 * heatmap calendar, a manage mode to select and delete entries, and clearing all after a confirm.
 */
@Composable
fun HistoryPage(navController: NavHostController) {
    val scope = rememberCoroutineScope()
    val historyList = HistoryUtil.historyFlow.collectAsState(initial = emptyList())
    val isManageMode = remember { mutableStateOf(false) }
    val selectedUrls = remember { mutableStateOf(emptySet<String>()) }
    val showClearDialog = remember { mutableStateOf(false) }
    val showHeatmap = remember { mutableStateOf(false) }
    val isExiting = remember { mutableStateOf(false) }
    val selectedStartDateMillis = remember { mutableStateOf<Long?>(null) }
    val selectedEndDateMillis = remember { mutableStateOf<Long?>(null) }
    val topBarColor = darkThemeColor(YamiboColors.onSurface) { statusBar }
    val topBarContentColor = darkThemeColor(Color.Black) { onPrimary }
    val pageBackground = MaterialTheme.colorScheme.background

    val filteredEntries = filterByDays(historyList.value, selectedStartDateMillis.value, selectedEndDateMillis.value)
    val grouped = groupHistoryByDay(filteredEntries, System.currentTimeMillis())
    val allSelected = filteredEntries.isNotEmpty() && filteredEntries.all { it.url in selectedUrls.value }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        Surface(color = topBarColor, contentColor = topBarContentColor) {
            Row(
                modifier = Modifier.statusBarsPadding().fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BackButton(navController, isExiting, topBarContentColor)
                HistoryTitleText(topBarContentColor)
                Spacer(Modifier.weight(1f))
                if (!isManageMode.value) {
                    IconButton(onClick = { showHeatmap.value = true }) {
                        Icon(Icons.Default.DateRange, contentDescription = "按日期筛选", tint = topBarContentColor)
                    }
                }
                HistoryPageTopBarActions(isManageMode, selectedUrls, showClearDialog, topBarContentColor, historyList)
            }
        }
        AnimatedVisibility(visible = selectedStartDateMillis.value != null) {
            HistoryDateRangeLabel(selectedStartDateMillis, selectedEndDateMillis)
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            if (grouped.isEmpty()) {
                Text(
                    "暂无浏览记录",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = historyGroups(grouped, pageBackground, selectedUrls, navController, isManageMode, scope)
                )
            }
        }
        if (isManageMode.value) {
            Surface(tonalElevation = 3.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(onClick = HistoryPageSelectAllClick(allSelected, filteredEntries, selectedUrls)) {
                        HistoryPageSelectAllLabel(allSelected)
                    }
                    TextButton(onClick = HistoryPageDeleteClick(scope, selectedUrls, isManageMode)) {
                        HistoryPageDeleteLabel(selectedUrls)
                    }
                }
            }
        }
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = DismissClearDialogAction(showClearDialog),
            title = { Text("清空浏览历史") },
            text = { Text("确定要清空全部浏览历史吗？此操作无法撤销。") },
            confirmButton = {
                TextButton(onClick = ClearHistoryAction(scope, showClearDialog, isManageMode)) {
                    Text("清空", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = DismissClearDialogAction(showClearDialog)) { Text("取消") }
            }
        )
    }

    if (showHeatmap.value) {
        HistoryHeatmapDialog(
            entries = historyList.value,
            initialStart = selectedStartDateMillis.value,
            initialEnd = selectedEndDateMillis.value,
            onConfirm = { start, end ->
                selectedStartDateMillis.value = start
                selectedEndDateMillis.value = end
            },
            onDismiss = { showHeatmap.value = false }
        )
    }
}
