package org.calteno.yamibo.novel.bean

/**
 * 小说收藏的更新检查记录：上次检查时帖子的页数和最后一楼（pid）；两者变了即为有更新。
 */
data class NovelUpdateCheckProfile(
    var url: String = "",
    var hasUpdate: Boolean = false,
    var lastMaxPage: Int = 0,
    var lastPid: String = "",
)
