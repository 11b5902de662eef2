package org.calteno.yamibo.novel.bean

/** 漫画首页列表项数据 */
data class MangaHomeItem(
    val tid: String,
    val title: String,
    val url: String,
    val authorName: String = "",
    val date: String = "",
    val forumName: String = "",
    val coverUrl: String? = null,
    /** The thread already stands in a local manga directory. */
    val isInDb: Boolean = false,
    /** The board (fid) the thread belongs to, when known. */
    val forumId: String? = null
)
