/*
 * Passes a thread's images to the native manga page. It decodes the page HTML, builds the image
 * URL list and start index, and starts prefetching. Then, in one main-thread block, it stores
 * these in GlobalData temp fields and only afterwards navigates.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.alibaba.fastjson2.JSON

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.PageJsScripts
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

internal suspend fun openMangaPages(htmlResult: String?, urlsJoined: String, clickedIndex: Int, context: Context, title: String, mineWebView: WebView, historyTargetUrl: String?, navController: NavController, autoOpenMangaMode: MutableState<Boolean>, currentUrl: MutableState<String?>, savedMangaUrl: MutableState<String?>) {
    val html = try {
        val parsedJson = JSON.parse(htmlResult)
        if (parsedJson is String) parsedJson else ""
    } catch (_: Exception) {
        htmlResult?.trim('"')?.replace("\\u003C", "<")?.replace("\\\"", "\"") ?: ""
    }
    // For example, " a |||b||| |||a" gives [a, b]: each entry is trimmed, blank entries are
    // dropped and later duplicates are removed.
    val urlList = urlsJoined.split("|||").map { it.trim() }.filter { it.isNotBlank() }.distinct()
    // An empty list gives index 0. With 3 URLs, a clicked index of 5 becomes 2, and -1 becomes 0.
    val safeIndex = clickedIndex.coerceIn(0, maxOf(0, urlList.size - 1))
    MangaImagePipeline.handoffPrefetch((context as ComponentActivity).applicationContext, urlList, safeIndex)
    withContext(Dispatchers.Main) {
        GlobalData.tempMangaUrls = urlList
        GlobalData.tempMangaIndex = safeIndex
        GlobalData.tempHtml = html
        GlobalData.tempTitle = title
        resumeMineWebViewAfterChildPage(mineWebView)
        mineWebView.evaluateJavascript(PageJsScripts.REMOVE_TRANSITION_STYLE_JS, null)
        autoOpenMangaMode.value = false
        // The fallback order is the tracked current URL, then the WebView's own URL, then the
        // history target, then the forum home page.
        val safeOriginUrl =
            currentUrl.value ?: mineWebView.url ?: historyTargetUrl ?: "https://bbs.yamibo.com/forum.php"
        savedMangaUrl.value = safeOriginUrl
        val encodedMangaUrl = URLEncoder.encode(safeOriginUrl, "utf-8")
        val encodedOriginUrl = URLEncoder.encode(safeOriginUrl, "utf-8")
        navController.navigate("NativeMangaPage?url=$encodedMangaUrl&originalUrl=$encodedOriginUrl")
    }
}
