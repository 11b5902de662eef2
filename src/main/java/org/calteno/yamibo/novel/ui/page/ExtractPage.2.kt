package org.calteno.yamibo.novel.ui.page

fun extractPage(url: String?): Int {
    if (url == null) return 1
    // 1. 尝试从 URL 中提取 page 参数
    val mPage = Regex("page=(\\d+)").find(url)
    // A page= parameter wins over the thread path; digits too long for Int fall back to 1.
    if (mPage != null) return mPage.groupValues[1].toIntOrNull() ?: 1

    // 2. 如果没有 page 参数，尝试从 thread-[tid]-[page] 结构中提取
    val mThread = Regex("thread-\\d+-(\\d+)").find(url)
    if (mThread != null) return mThread.groupValues[1].toIntOrNull() ?: 1

    return 1
}
