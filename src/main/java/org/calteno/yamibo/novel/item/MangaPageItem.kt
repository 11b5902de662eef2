package org.calteno.yamibo.novel.item

/**
 * One image of the native manga reader's continuous page list.
 * [globalIndex] is its place in the whole list, [localIndex] its place in its chapter of
 * [chapterPageCount] images.
 */
data class MangaPageItem(
    val chapterUrl: String,
    val imageUrl: String,
    val globalIndex: Int,
    val localIndex: Int,
    val chapterPageCount: Int,
    val chapterTitle: String = "",
) {
    /** Stable key of the page in lazy lists, also when the same image appears twice. */
    val uniqueId: String get() = "$chapterUrl#$localIndex"
}
