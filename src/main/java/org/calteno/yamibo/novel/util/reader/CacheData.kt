package org.calteno.yamibo.novel.util.reader

/**
 * One forum page of a novel thread as cached on disk: the page's HTML, the thread's page count
 * then, and the author whose posts the page holds (null = every post). Schema 2 carries the
 * author id; older entries are read as schema 1.
 */
data class CacheData(
    val pageNum: Int,
    val htmlContent: String,
    val maxPageNum: Int,
    val authorId: String? = null,
    val schemaVersion: Int = 2,
    /** When the page was saved (epoch millis). */
    val timestamp: Long = 0L,
)
