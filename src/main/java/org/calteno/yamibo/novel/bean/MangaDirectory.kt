/*
 * Holds one manga directory record for fastjson2: a book's cleaned name, directory strategy,
 * source key and chapters, plus optional source and publisher details.
 */
package org.calteno.yamibo.novel.bean

import com.alibaba.fastjson2.annotation.JSONCreator
import com.alibaba.fastjson2.annotation.JSONField

/**
 * fastjson2 builds instances through this constructor, matching JSON keys to parameters; missing
 * keys take the defaults, so chapters are empty and flags false. Only lastUpdateTime is a var and
 * can change afterwards.
 */
data class MangaDirectory @JSONCreator constructor(
    @param:JSONField(name = "cleanBookName")
    val cleanBookName: String,
    @param:JSONField(name = "strategy")
    val strategy: DirectoryStrategy,
    @param:JSONField(name = "sourceKey")
    val sourceKey: String,
    @param:JSONField(name = "chapters")
    val chapters: List<MangaChapterItem> = emptyList(),
    @param:JSONField(name = "isOneShot")
    val isOneShot: Boolean = false,
    @param:JSONField(name = "lastUpdateTime")
    var lastUpdateTime: Long = 0L,
    @param:JSONField(name = "searchKeyword")
    val searchKeyword: String? = null,
    @param:JSONField(name = "sourceFid")
    val sourceFid: String? = null,
    @param:JSONField(name = "translationGroup")
    val translationGroup: String? = null,
    @param:JSONField(name = "publisherUid")
    val publisherUid: String? = null,
    @param:JSONField(name = "publisherName")
    val publisherName: String? = null,
    @param:JSONField(name = "authoritativeLinks")
    val authoritativeLinks: Boolean = false
)
