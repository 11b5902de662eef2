package org.calteno.yamibo.novel.bean

/** What a reader item holds: a line or page of text, or an image URL. */
enum class ContentType { TEXT, IMG }

/**
 * One item of the reader: in the vertical mode a line (or an image), in the paged mode a page of
 * lines joined by "\n" (an empty line marks a paragraph's end). [chapterTitle] is the chapter the
 * item belongs to; "footer" marks the item after the last one of a forum page.
 */
data class Content(
    val data: String,
    val type: ContentType = ContentType.TEXT,
    val chapterTitle: String? = null,
    val isParagraphEnd: Boolean = false,
)
