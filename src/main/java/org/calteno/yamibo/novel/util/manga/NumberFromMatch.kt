/*
 * Exposes MangaTitleCleaner.parseNumber as a MatchResult mapper that may return null.
 */
package org.calteno.yamibo.novel.util.manga

/** 从匹配结果的捕获组 1 解析数字。 */
internal object NumberFromMatch : (MatchResult) -> Float? {
    /**
     * The regex must define capture group 1.
     */
    override fun invoke(it: MatchResult) = MangaTitleCleaner.parseNumber(it.groupValues[1])
}
