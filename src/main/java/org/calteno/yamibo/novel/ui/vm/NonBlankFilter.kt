/*
 * Predicate that keeps only headings containing a non-whitespace character.
 */
package org.calteno.yamibo.novel.ui.vm

internal object NonBlankFilter : (String) -> Boolean {
    override fun invoke(heading: String): Boolean = heading.isNotBlank()
}
