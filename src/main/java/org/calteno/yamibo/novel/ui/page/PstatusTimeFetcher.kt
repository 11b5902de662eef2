package org.calteno.yamibo.novel.ui.page

import android.webkit.WebView
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 用 WebView 执行 JS 提取页面中的 pstatus 时间。
 * 提取所有 yyyy-M-d HH:mm 格式的时间字符串，用 "|" 拼接。
 *
 * 必须在主线程调用。
 */
suspend fun fetchPstatusTimes(view: WebView): String =
    suspendCancellableCoroutine { cont ->
        val js = "(function(){var els=document.querySelectorAll('i.pstatus');var times=[];for(var i=0;i<els.length;i++){var m=els[i].textContent.match(/(\\d{4}-\\d{1,2}-\\d{1,2}\\s*\\d{1,2}:\\d{2})/);if(m)times.push(m[1])}return times.join('|')})();"
        // The callback is delivered as JSON-encoded text. Two matches give "A|B", and no match
        // gives "".
        view.evaluateJavascript(js, PstatusTimeCallback(cont))
    }

/**
 * One time from [fetchPstatusTimes] ("2025-1-2 12:34", the forum's time, Asia/Shanghai) as epoch
 * millis, comparable with a cached page's timestamp; null when it is no such time.
 */
fun parsePstatusTime(s: String): Long? {
    val m = Regex("(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s*(\\d{1,2}):(\\d{2})").find(s) ?: return null
    val (year, month, day, hour, minute) = m.destructured
    return runCatching {
        java.time.LocalDateTime.of(year.toInt(), month.toInt(), day.toInt(), hour.toInt(), minute.toInt())
            .atZone(java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli()
    }.getOrNull()
}
