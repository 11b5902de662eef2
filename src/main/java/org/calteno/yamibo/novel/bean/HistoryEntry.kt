package org.calteno.yamibo.novel.bean

/**
 * One browsing-history entry: a post that was read, with the time it was last opened.
 */
data class HistoryEntry(
    val url: String,
    val title: String,
    val author: String = "",
    val section: String = "",
    val timestamp: Long = 0L
) {
    /** The history keeps one entry per url, so the url is the lazy-list key. */
    val key: Any get() = url
}
