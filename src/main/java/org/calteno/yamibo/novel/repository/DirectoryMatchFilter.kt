/*
 * Predicate that keeps the chapter items MangaTitleCleaner accepts as directory candidates for the
 * given clean book name and optional keywords.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

internal class DirectoryMatchFilter(
    private val cleanBookName: String,
    private val configuredKeywords: String?
) : (MangaChapterItem) -> Boolean {
    /**
     * Title and author are joined with a space, and a null author leaves only a trailing space.
     */
    override fun invoke(it: MangaChapterItem): Boolean = MangaTitleCleaner.matchesDirectoryCandidate(
        "${it.rawTitle} ${it.authorName ?: ""}",
        cleanBookName,
        configuredKeywords
    )
}
