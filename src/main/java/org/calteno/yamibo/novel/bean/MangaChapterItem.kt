package org.calteno.yamibo.novel.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import com.alibaba.fastjson2.annotation.JSONField

/**
 * One chapter (one forum thread) of a manga directory. Stored inside [MangaDirectory] as JSON; like
 * there, each JSONField name fixes the stored key.
 */
data class MangaChapterItem @JSONCreator constructor(
    @param:JSONField(name = "tid")
    val tid: String,
    @param:JSONField(name = "rawTitle")
    val rawTitle: String,
    @param:JSONField(name = "url")
    val url: String? = null,
    /** The number read from the title (第3话 → 3), or 0 when it has none. */
    @param:JSONField(name = "chapterNum")
    val chapterNum: Float = 0f,
    @param:JSONField(name = "authorUid")
    val authorUid: String? = null,
    @param:JSONField(name = "authorName")
    val authorName: String? = null,
    @param:JSONField(name = "fid")
    val fid: String? = null
)
