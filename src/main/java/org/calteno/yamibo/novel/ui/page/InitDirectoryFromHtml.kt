/*
 * Unwraps page HTML from a result string and passes any non-blank HTML to the manga directory view
 * model on the main thread.
 */
package org.calteno.yamibo.novel.ui.page

import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.ui.vm.MangaDirectoryVM

internal suspend fun initDirectoryFromHtml(
    htmlResult: String,
    mangaDirVM: MangaDirectoryVM,
    threadUrl: String,
    pageTitle: String
) {
    // Non-string JSON becomes empty and is skipped, while unparsable text is used as it is.
    val html = (try {
        JSON.parse(htmlResult) as? String
    } catch (_: Exception) {
        htmlResult
    }).orEmpty()

    if (html.isNotBlank()) {
        withContext(Dispatchers.Main) {
            mangaDirVM.initDirectoryFromWeb(threadUrl, html, pageTitle)
        }
    }
}
