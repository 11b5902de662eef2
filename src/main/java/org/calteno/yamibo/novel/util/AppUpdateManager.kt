/*
 * Fetches the release list, keeps releases that are neither drafts nor prereleases and whose tag
 * is newer than the running version, and reports the highest one as an AppUpdateCheckResult.
 * Versions are compared by their numeric parts, with missing parts read as zero, so anything after
 * the first hyphen never counts. A fetch or parse error becomes Failed, no newer release becomes
 * NoUpdate, and a newer one becomes UpdateAvailable with the first .apk asset, if there is one.
 */
package org.calteno.yamibo.novel.util

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONObject
import org.calteno.yamibo.novel.BuildConfig
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.module.YamiboRetrofit

/** A release newer than the running version. */
data class AppUpdateInfo(
    val versionName: String,
    val releaseNotes: String,
    val downloadUrl: String?,
    val pageUrl: String,
    val fileSize: Long,
)

/**
 * Failed carries the exception's message, or its class name when the message is null.
 */
sealed class AppUpdateCheckResult {
    object NoUpdate : AppUpdateCheckResult()
    class UpdateAvailable(val info: AppUpdateInfo) : AppUpdateCheckResult()
    class Failed(val reason: String) : AppUpdateCheckResult()
}

/**
 * Compares the releases list at [RequestConfig.APP_UPDATE_URL] with [BuildConfig.VERSION_NAME].
 */
object AppUpdateManager {
    /** Numeric parts of a version such as "v1.6.23" or "1.7.0-beta": [1, 6, 23]. */
    internal fun versionParts(version: String): List<Int> =
        Regex("""\d+""").findAll(version.substringBefore('-')).map { it.value.toIntOrNull() ?: 0 }.toList()

    /**
     * Compares the parts in order and treats a missing part as 0. For example, "1.7" against
     * "1.6.23" stops at the second part, where 7 > 6, so the result is true. "1.6" against "1.6.0"
     * finds no difference and returns false, as equal versions do.
     */
    internal fun isNewer(candidate: String, current: String): Boolean {
        val a = versionParts(candidate)
        val b = versionParts(current)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    suspend fun checkForUpdate(): AppUpdateCheckResult {
        // The request and the parse are both inside the try, so an unreachable feed or malformed
        // text both end in Failed.
        val releases = try {
            JSON.parseArray(YamiboRetrofit.getText(RequestConfig.APP_UPDATE_URL))
        } catch (e: Exception) {
            return AppUpdateCheckResult.Failed(e.message ?: e.javaClass.simpleName)
        }
        // Releases that are not newer than BuildConfig.VERSION_NAME are dropped before picking the
        // maximum. An empty list, or one holding only drafts and prereleases, therefore yields
        // NoUpdate.
        val newest = releases.filterIsInstance<JSONObject>()
            .filter { !it.getBooleanValue("draft") && !it.getBooleanValue("prerelease") }
            .filter { isNewer(it.getString("tag_name").orEmpty(), BuildConfig.VERSION_NAME) }
            .maxWithOrNull { x, y -> if (isNewer(x.getString("tag_name"), y.getString("tag_name"))) 1 else -1 }
            ?: return AppUpdateCheckResult.NoUpdate
        // A release with no .apk asset still counts as an update, with a null downloadUrl and a
        // fileSize of 0.
        val apk = newest.getJSONArray("assets")?.filterIsInstance<JSONObject>()
            ?.firstOrNull { it.getString("name").orEmpty().endsWith(".apk") }
        // The leading "v" is removed from versionName, so the tag "v1.7.0" is shown as "1.7.0".
        return AppUpdateCheckResult.UpdateAvailable(
            AppUpdateInfo(
                versionName = newest.getString("tag_name").removePrefix("v"),
                releaseNotes = newest.getString("body").orEmpty(),
                downloadUrl = apk?.getString("browser_download_url"),
                pageUrl = newest.getString("html_url").orEmpty(),
                fileSize = apk?.getLongValue("size") ?: 0L,
            )
        )
    }

    /** The start-up check; null when the check could not run. */
    suspend fun checkForUpdateAuto(): AppUpdateCheckResult? = runCatching { checkForUpdate() }.getOrNull()
}
