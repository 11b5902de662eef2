package org.calteno.yamibo.novel.ui.page

fun extractPage(url: String?): Int {
    url ?: return 1
    // A "page=" parameter takes precedence; the thread path is only consulted when it is absent
    val pageMatch = Regex("page=(\\d+)").find(url)
    if (pageMatch != null) return pageMatch.groupValues[1].toIntOrNull() ?: 1
    // For example, "thread-123-4-1.html" gives 4. No match or an overflowing number gives 1.
    return Regex("thread-\\d+-(\\d+)").find(url)?.groupValues?.get(1)?.toIntOrNull()
        ?: 1
}
