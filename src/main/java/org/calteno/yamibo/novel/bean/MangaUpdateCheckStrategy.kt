package org.calteno.yamibo.novel.bean

/** 漫画的更新检查方式：标签页拉取或全局搜索。 */
enum class MangaUpdateCheckStrategy { TAG, SEARCH }
