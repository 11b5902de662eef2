/*
 * Holds one input string and tries regexes against it, returning group 1 of the first match.
 */
package org.calteno.yamibo.novel.util.manga

/**
 * 用给定模式在字符串中查找，返回捕获组 1；无匹配时返回 null。
 */
internal class ExplicitTranslationGroupFinder(
    private val value: String
) : (Regex) -> String? {
    override fun invoke(pattern: Regex): String? {
        val match = pattern.find(value) ?: return null
        // If group 1 is optional and unmatched, this returns an empty string, not null.
        return match.groupValues[1]
    }
}
