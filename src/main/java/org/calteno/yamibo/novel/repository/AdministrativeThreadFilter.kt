/*
 * Predicate that is true for chapter items whose raw title MangaTitleCleaner reports as an
 * administrative thread.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaChapterItem
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

internal object AdministrativeThreadFilter : (MangaChapterItem) -> Boolean {
    override fun invoke(it: MangaChapterItem): Boolean = MangaTitleCleaner.isAdministrativeThread(it.rawTitle)
}
