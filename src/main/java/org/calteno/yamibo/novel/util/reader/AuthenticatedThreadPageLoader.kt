package org.calteno.yamibo.novel.util.reader

import android.content.Context
import java.io.IOException
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/** A forum page of a thread as the reader loads it: its HTML, the page count and whose posts it holds. */
data class LoadedReaderThreadPage(
    val html: String,
    val maxPage: Int,
    val authorId: String?,
    val formhash: String = "",
)

/**
 * Loads thread pages for the reader with the forum login cookie (the app's HTTP client shares the
 * WebViews' cookies), in the author-only view: the given author's posts, or, when [authorId] is
 * blank, those of the thread's starter (the first floor's author).
 */
object AuthenticatedThreadPageLoader {
    private val PAGE_COUNT = Regex("""共\s*(\d+)\s*页""")

    suspend fun loadReaderPage(tid: String, pageNum: Int, authorId: String, ctx: Context): LoadedReaderThreadPage {
        val author = authorId.ifBlank { firstPostAuthor(fetch("forum.php?mod=viewthread&tid=$tid&page=1")) ?: "" }
        val query = "forum.php?mod=viewthread&tid=$tid&page=$pageNum" + if (author.isNotBlank()) "&authorid=$author" else ""
        val html = YamiboRetrofit.getText(query)
        val doc = parse(html)
        val maxPage = doc.select("div.pg span[title]").firstNotNullOfOrNull { PAGE_COUNT.find(it.attr("title")) }
            ?.groupValues?.get(1)?.toIntOrNull() ?: 1
        return LoadedReaderThreadPage(
            html, maxPage, author.ifBlank { null },
            doc.selectFirst("input[name=formhash]")?.attr("value") ?: ""
        )
    }

    private suspend fun fetch(path: String): Document = parse(YamiboRetrofit.getText(path))

    /** The page, or an IOException with the forum's message when it answers one (no thread, login needed). */
    private fun parse(html: String): Document {
        val doc = Jsoup.parse(html)
        doc.selectFirst("#messagetext")?.let { throw IOException(it.text()) }
        return doc
    }

    private fun firstPostAuthor(doc: Document): String? =
        doc.selectFirst("#postlist .authi a[href*=uid=]")?.attr("href")?.substringAfter("uid=")?.substringBefore('&')
}
