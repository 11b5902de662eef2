/*
 * Deletes the current user's thread favorites on the forum, one tid per form POST. The formhash
 * comes from the caller or is scraped from the favorites page. Each reply's message box decides
 * whether that tid counts as done.
 */
package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellationException
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.jsoup.Jsoup

/**
 * 在论坛上删除收藏。论坛的删除请求要带表单验证串（formhash）。
 */
object FavoriteDeleteUtil {
    /**
     * 删除当前用户对这些帖子（tid）的收藏；[formhash] 为 null 时先从收藏页取。
     * 全部删掉（或论坛上本已没有）时返回 true；连不上、未登录或被拒时返回 false。
     */
    suspend fun deleteFavoritesBatch(formhash: String?, tids: List<String>): Boolean = try {
        // The favorites page is fetched only when no formhash is passed. A page without the
        // formhash input gives null, and the check below then returns false before any POST.
        val hash = formhash ?: Jsoup.parse(YamiboRetrofit.getText("home.php?mod=space&do=favorite&type=thread"))
            .selectFirst("input[name=formhash]")?.attr("value")
        // all stops at the first tid the forum refuses, so later tids are not sent. An empty tids
        // list returns true once a hash was found.
        !hash.isNullOrBlank() && tids.all { tid ->
            val answer = Jsoup.parse(
                YamiboRetrofit.postForm(
                    "home.php?mod=spacecp&ac=favorite&op=delete&type=thread&id=$tid",
                    listOf("formhash" to hash, "deletesubmit" to "true")
                )
            ).selectFirst("#messagetext")
            // A page without #messagetext counts as refused.
            answer != null && (answer.hasClass("alert_right") || answer.text().contains("收藏不存在"))
        }
    } catch (e: CancellationException) {
        // Rethrown so the caller's coroutine still stops; the catch below would otherwise turn
        // cancellation into false.
        throw e
    } catch (e: Exception) {
        false
    }
}
