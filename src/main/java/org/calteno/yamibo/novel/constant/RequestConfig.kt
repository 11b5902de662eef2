package org.calteno.yamibo.novel.constant

import org.calteno.yamibo.novel.BuildConfig

/**
 * Forum and update addresses. Both are settings: the system properties "yamibo.baseUrl" and
 * "yamibo.updateUrl" point them elsewhere (runs and tests point them at the local stand-ins).
 */
object RequestConfig {
    var BASE_URL: String = System.getProperty("yamibo.baseUrl") ?: "https://bbs.yamibo.com"

    var APP_UPDATE_URL: String = System.getProperty("yamibo.updateUrl") ?: BuildConfig.APP_UPDATE_URL

    /** host[:port] of [BASE_URL], for "is this the forum" checks. */
    val HOST: String get() = BASE_URL.substringAfter("://").substringBefore('/')

    const val UA =
        "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36"
}
