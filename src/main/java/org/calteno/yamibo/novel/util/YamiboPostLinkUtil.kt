package org.calteno.yamibo.novel.util

import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient

/**
 * Finds forum post links in text and brings them to one form.
 */
object YamiboPostLinkUtil {
    private val urlRegex = Regex("""https?://[^\s"'<>，。]+""")
    private val tidRegex = Regex("""[?&]tid=(\d+)|thread-(\d+)-""")
    private val pidRegex = Regex("""[?&]pid=(\d+)""")

    /** The first forum post link in [raw], normalized; null when there is none. */
    fun extractPostUrl(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return urlRegex.findAll(raw)
            .map { it.value }
            .filter { BBSGlobalWebViewClient.isYamiboUrl(it) }
            .firstNotNullOfOrNull { url ->
                if (tidRegex.containsMatchIn(url) || pidRegex.containsMatchIn(url)) normalizePostUrl(url) else null
            }
    }

    /** A thread or post link on the current forum address, in the mobile template. */
    fun normalizePostUrl(url: String): String {
        val base = RequestConfig.BASE_URL
        val tid = tidRegex.find(url)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }
        if (url.contains("goto=findpost")) {
            val pid = pidRegex.find(url)?.groupValues?.get(1)
            if (pid != null) return "$base/forum.php?mod=redirect&goto=findpost&pid=$pid&mobile=2"
        }
        return if (tid != null) "$base/forum.php?mod=viewthread&tid=$tid&mobile=2" else url
    }
}
