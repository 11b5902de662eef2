package org.calteno.yamibo.novel.bean

/**
 * 一条论坛收藏。收藏表（url → Favorite，按显示顺序）以 JSON 存在 DataStore 里。
 *
 * type：0 未识别，1 小说，2 漫画，3 其他（仅从收藏页过滤）。manualType 是用户手动选的类型，
 * detectedType 是按来源版块探测出的类型；sourceFid 是帖子所在版块。
 * lastView 是阅读到的论坛页码，lastPage 是该页内（漫画为图片）的位置，lastChapter 是章节名。
 * isPinned 时 pinAnchorUrl 记着置顶前排在它前面最近的未置顶收藏（没有时为 ""），取消置顶时据此放回原位。
 */
data class Favorite(
    var title: String = "",
    var url: String = "",
    var lastPage: Int = 0,
    var lastView: Int = 1,
    var lastChapter: String = "",
    var authorId: String? = null,
    var type: Int = 0,
    var sourceFid: String? = null,
    var manualType: Int? = null,
    var detectedType: Int? = null,
    var isPinned: Boolean = false,
    var pinAnchorUrl: String? = null,
    var isHidden: Boolean = false,
    var lastMangaUrl: String? = null,
    var mangaCachedPages: Int = 0,
    var mangaCacheSize: Long = 0L,
    var mangaCacheUrls: List<String> = emptyList(),
)
