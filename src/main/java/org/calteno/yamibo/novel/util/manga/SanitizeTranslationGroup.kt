/*
 * Exposes MangaTitleCleaner.sanitizeTranslationGroup as a String-to-String function object.
 */
package org.calteno.yamibo.novel.util.manga

internal class SanitizeTranslationGroup : (String) -> String {
    override fun invoke(it: String) = MangaTitleCleaner.sanitizeTranslationGroup(it)
}
