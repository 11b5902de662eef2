/*
 * Wraps MangaTitleCleaner's explicit-group extraction as a reusable MatchResult mapper.
 */
package org.calteno.yamibo.novel.util.manga

/** 方括号捕获组 1 → 翻译组候选名 */
internal object BracketCandidate : (MatchResult) -> String? {
    /**
     * The regex must define capture group 1, or groupValues[1] throws.
     */
    override fun invoke(it: MatchResult) =
        MangaTitleCleaner.extractExplicitTranslationGroup(it.groupValues[1])
}
