package org.calteno.yamibo.novel.bean

/** 其他帖子收藏的更新检查记录，与小说的相同（按页数与最后一楼）。 */
data class OtherUpdateCheckProfile(
    var url: String = "",
    var hasUpdate: Boolean = false,
    var lastMaxPage: Int = 0,
    var lastPid: String = "",
)
