/*
 * Reports total cache bytes as Coil's disk cache size, or 0 without a disk cache, plus the page
 * files tracked in the reader cache index.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import coil.Coil
import org.calteno.yamibo.novel.util.reader.LocalCacheUtil

internal class CacheSizeCalculator(private val context: Context) {
    fun calculate(): Long {
        val coilSize = Coil.imageLoader(context).diskCache?.size ?: 0L
        // Sums fileSize across all pages of all index entries; an empty index yields 0.
        val pageCacheSize = LocalCacheUtil.getInstance(context).index.value.values.sumOf { entry ->
            entry.pages.values.sumOf { pageInfo -> pageInfo.fileSize }
        }
        return coilSize + pageCacheSize
    }
}
