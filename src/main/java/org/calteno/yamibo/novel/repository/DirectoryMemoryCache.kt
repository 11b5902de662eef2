/*
 * Access-ordered map of directories that drops its least recently used entry once it holds more
 * than 50.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaDirectory

class DirectoryMemoryCache : LinkedHashMap<String, MangaDirectory>(20, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MangaDirectory>?): Boolean = size > 50
}
