/*
 * Exposes MangaTitleCleaner.formatLabelNum as a String-to-CharSequence function object for mapping
 * calls.
 */
package org.calteno.yamibo.novel.util.manga

internal object FormatChapterLabel : (String) -> CharSequence {
    override fun invoke(it: String) = MangaTitleCleaner.formatLabelNum(it)
}
