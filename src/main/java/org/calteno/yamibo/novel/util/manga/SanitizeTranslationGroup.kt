package org.calteno.yamibo.novel.util.manga

internal class SanitizeTranslationGroup : (String) -> String {
    override fun invoke(p0: String) = MangaTitleCleaner.sanitizeTranslationGroup(p0)
}
