package org.calteno.yamibo.novel.util.manga

import java.text.DecimalFormat
import org.calteno.yamibo.novel.repository.DecimalPlacesComparator
import org.calteno.yamibo.novel.repository.ThenByValueComparator

/**
 * Reads manga thread titles: the thread id of a URL, the clean book name, chapter numbers and
 * labels, the translation group, and whether a title belongs to a book's directory.
 */
object MangaTitleCleaner {
    private val tidRegex = Regex("""(?:[?&]tid=|thread-)(\d+)""")
    private val bracketRegex = Regex("""[【\[〔［(（]([^】\]〕］)）]*)[】\]〕］)）]""")
    private const val NUM = "[0-9０-９.．零〇一二两三四五六七八九十百千]+"
    private val chapterRegex = Regex("""第\s*($NUM)\s*(?:[-~～至]\s*($NUM)\s*)?[话話回卷章集号號期篇部]""")
    private val looseNumberRegex = Regex("""(?:^|[\s#＃]|[Vv]ol\.?|[Cc]h\.?|EP\.?)(\d+(?:\.\d+)?)\s*(?:[话話回卷章集]|$)""")
    private val trailingNumberRegex = Regex("""(?:[Vv]ol\.?|[Cc]h\.?|EP\.?|[#＃])?\s*\d+(?:\.\d+)?\s*[话話回卷章集]?\s*$""")
    private val explicitGroupPatterns = listOf(
        // "汉化：星屑汉化组" in a post's text
        Regex("""(?:汉化|漢化|翻译|翻譯|嵌字|字幕)(?:组|組)?\s*[:：]\s*([^\s<>，,。]+)"""),
        // "星屑汉化" as the whole text of a title's bracket
        Regex("""^(\S*?(?:汉化|漢化|翻译|翻譯|字幕)(?:组|組|社)?)$"""),
    )
    private val genericGroupWords = setOf("汉化", "漢化", "翻译", "翻譯", "字幕", "中文", "中字")
    private val adminRegex = Regex("""【(?:公告|版规|版規|通知|求助|求漫|讨论|討論|闲聊|閒聊|活动|活動|招募|申请|申請)】|版规|版規""")
    private val punctuation = Regex("""[\s\p{P}\p{S}]+""")

    /** The thread id of a thread URL (tid=123 or thread-123-…), or null. */
    fun extractTidFromUrl(url: String): String? = tidRegex.find(url)?.groupValues?.get(1)

    /** The book name of a chapter title: brackets, chapter marks and trailing numbers removed. */
    fun getCleanBookName(rawTitle: String): String {
        var s = rawTitle.replace(bracketRegex, " ")
        chapterRegex.find(s)?.let { s = s.substring(0, it.range.first) }
        s = s.replace(trailingNumberRegex, "")
        return s.trim().trim('-', '_', ':', '：', '|', '/', '·', ' ', '　').ifBlank { rawTitle.trim() }
    }

    /** The chapter number of a title (the first of a range), or null when it has none. */
    fun extractChapterNumber(rawTitle: String): Float? {
        val marked = chapterRegex.findAll(rawTitle).mapNotNull(NumberFromMatch).filter(InNumberRange).toList()
        val candidates = marked.ifEmpty {
            looseNumberRegex.findAll(rawTitle.replace(bracketRegex, " ")).mapNotNull(NumberFromMatch)
                .filter(InNumberRange).toList()
        }
        return candidates.sortedWith(ThenByValueComparator(DecimalPlacesComparator<Float>()))
            .firstOrNull()
    }

    /** The chapter label of a title: "3", "2.5" or a range "1-3"; null when it has no number. */
    fun getChapterLabel(rawTitle: String): String? {
        val match = chapterRegex.find(rawTitle) ?: return extractChapterNumber(rawTitle)?.let { formatLabelNum(it.toString()).toString() }
        return match.groupValues.drop(1).filter { it.isNotEmpty() }.joinToString("-", transform = FormatChapterLabel)
    }

    /** A chapter title for the directory list: the title without brackets, book name and chapter mark. */
    fun getDisplayChapterTitle(chapterTitle: String, bookTitle: String, chapterNumberLabel: String): String {
        var s = chapterTitle.replace(bracketRegex, " ")
        if (bookTitle.isNotBlank()) s = s.replace(bookTitle, " ")
        s = s.replace(chapterRegex, " ").trim().trim('-', '_', ':', '：', '|', '·')
        return s.trim().ifBlank { chapterNumberLabel }
    }

    /** The translation group named in a title's brackets, e.g. 【星屑汉化】, or null. */
    fun extractTranslationGroup(rawTitle: String): String? =
        bracketRegex.findAll(rawTitle).mapNotNull(BracketCandidate).map(SanitizeTranslationGroup())
            .firstOrNull { it.isNotBlank() && it !in genericGroupWords }

    /** A translation group stated outright in [value] ("汉化：X", or a bracket holding "X汉化"). */
    fun extractExplicitTranslationGroup(value: String): String? =
        explicitGroupPatterns.firstNotNullOfOrNull(ExplicitTranslationGroupFinder(value.trim()))
            ?.takeIf { it.isNotBlank() && sanitizeTranslationGroup(it) !in genericGroupWords }

    fun sanitizeTranslationGroup(s: String): String = s.trim().trim('【', '】', '[', ']', '(', ')', '（', '）', ':', '：').trim()

    /** A number written in digits or in Chinese numerals (第十二话 → 12), or null. */
    fun parseNumber(s: String): Float? {
        val t = s.map { if (it in '０'..'９') '0' + (it - '０') else if (it == '．') '.' else it }.joinToString("")
        t.toFloatOrNull()?.let { return it }
        val digits = "零一二三四五六七八九"
        var total = 0
        var current = 0
        for (c in t) {
            when (c) {
                '〇' -> current = 0
                '两' -> current = 2
                '十' -> { total += (if (current == 0) 1 else current) * 10; current = 0 }
                '百' -> { total += (if (current == 0) 1 else current) * 100; current = 0 }
                '千' -> { total += (if (current == 0) 1 else current) * 1000; current = 0 }
                else -> current = digits.indexOf(c).takeIf { it >= 0 } ?: return null
            }
        }
        return (total + current).toFloat()
    }

    /** "3.0" → "3", "2.50" → "2.5"; text that is no number stays as it is. */
    fun formatLabelNum(s: String): CharSequence = parseNumber(s)?.let { DecimalFormat("0.###").format(it) } ?: s

    /**
     * Whether a thread ([text]: title and author) belongs to the directory of [cleanBookName]:
     * it names the book, and every word of [keywords] when given. Case, spaces and punctuation
     * don't count.
     */
    fun matchesDirectoryCandidate(text: String, cleanBookName: String, keywords: String?): Boolean {
        val norm = normalize(text)
        val name = normalize(cleanBookName)
        if (name.isEmpty() || !norm.contains(name)) return false
        return keywords.orEmpty().split(' ', '　').filter { it.isNotBlank() }.all { norm.contains(normalize(it)) }
    }

    /** Notices, rules, requests and talk threads, which are no chapters. */
    fun isAdministrativeThread(rawTitle: String): Boolean = adminRegex.containsMatchIn(rawTitle)

    private fun normalize(s: String) = s.lowercase().replace(punctuation, "")
}
