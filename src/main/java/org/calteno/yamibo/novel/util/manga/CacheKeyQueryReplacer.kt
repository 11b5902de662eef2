/*
 * Regex replacement callback that removes a matched query parameter; group 1 holds the separator
 * before it and group 2 the separator after it.
 */
package org.calteno.yamibo.novel.util.manga

import kotlin.text.MatchResult

/**
 * 去掉匹配到的查询参数，并按其前后的分隔符（? 与 &）保持剩余查询串的连接正确
 */
internal object CacheKeyQueryReplacer : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val prefix = match.groupValues[1]
        val suffix = match.groupValues[2]
        return when {
            // For a match spanning "?a=1&" in "?a=1&b=2", this returns "?", leaving "?b=2".
            prefix == "?" && suffix == "&" -> "?"
            prefix == "?" -> ""
            suffix == "&" -> "&"
            else -> ""
        }
    }
}
