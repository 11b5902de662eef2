package org.calteno.yamibo.novel.bean

/**
 * 漫画收藏的更新检查配置：TAG 拉取帖子标签页（tagUrl），SEARCH 用关键词搜索论坛、按书名筛选。
 * lastTid 是已知的最新一话的 tid；出现更新的 tid 即为有更新。
 */
data class MangaUpdateCheckProfile(
    var url: String = "",
    var hasUpdate: Boolean = false,
    var strategy: MangaUpdateCheckStrategy = MangaUpdateCheckStrategy.TAG,
    var keyword: String? = null,
    var bookName: String? = null,
    var tagUrl: String? = null,
    var lastTid: Long = 0L,
)
