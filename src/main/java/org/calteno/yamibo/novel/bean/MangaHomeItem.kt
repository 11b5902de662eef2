package org.calteno.yamibo.novel.bean

/** 漫画首页列表项数据 */
data class MangaHomeItem(
    val tid: String,
    val title: String,
    val url: String,
    val authorName: String = "",
    val date: String = "",
    val forumName: String = "",
    val coverUrl: String? = null
)
