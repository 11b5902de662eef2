package org.calteno.yamibo.novel.ui.page

fun extractPage(url: String?): Int {
    url ?: return 1
    // 1. 尝试从 URL 中提取 page 参数
    // A "page=" parameter takes precedence; the thread path is only consulted when it is absent
    val pageMatch = Regex("page=(\\d+)").find(url)
    if (pageMatch != null) return pageMatch.groupValues[1].toIntOrNull() ?: 1
    // 2. 如果没有 page 参数，尝试从 thread-[tid]-[page] 结构中提取
    // For example, "thread-123-4-1.html" gives 4. No match or an overflowing number gives 1.
    return Regex("thread-\\d+-(\\d+)").find(url)?.groupValues?.get(1)?.toIntOrNull()
        ?: 1
}

/** The forum page number of this url, as [extractPage] reads it (ReaderWebViewClient calls it so). */
@JvmName("extractPageOf")
fun String?.extractPage(): Int = extractPage(this)
