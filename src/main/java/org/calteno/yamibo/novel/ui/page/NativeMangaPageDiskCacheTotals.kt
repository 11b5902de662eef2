package org.calteno.yamibo.novel.ui.page

import android.content.Context
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * 统计章节磁盘缓存的页数与字节数。
 */
internal fun diskCacheTotals(context: Context, pageUrls: List<String>): Pair<Int, Long> =
    MangaImagePipeline.countDiskCachedPages(context, pageUrls) to
        MangaImagePipeline.sumDiskCachedBytes(context, pageUrls)
