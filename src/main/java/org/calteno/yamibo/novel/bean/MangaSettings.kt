package org.calteno.yamibo.novel.bean

import android.content.Context

/**
 * Settings of the native manga reader: the chapter panel's sort order and the reading mode.
 */
object MangaSettings {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("manga_settings", Context.MODE_PRIVATE)

    fun isAscending(context: Context): Boolean = prefs(context).getBoolean("is_ascending", true)

    fun saveIsAscending(context: Context, ascending: Boolean) =
        prefs(context).edit().putBoolean("is_ascending", ascending).apply()

    /** The vertical strip instead of horizontal pages. */
    fun isVerticalMode(context: Context): Boolean = prefs(context).getBoolean("is_vertical", false)

    fun saveIsVerticalMode(context: Context, vertical: Boolean) =
        prefs(context).edit().putBoolean("is_vertical", vertical).apply()

    /** Right-to-left page turning in horizontal mode. */
    fun isRtl(context: Context): Boolean = prefs(context).getBoolean("is_rtl", false)

    fun saveIsRtl(context: Context, rtl: Boolean) = prefs(context).edit().putBoolean("is_rtl", rtl).apply()
}
