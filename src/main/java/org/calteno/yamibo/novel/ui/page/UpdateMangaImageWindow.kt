/*
 * Keeps the image pipeline's window for one owner key in step with the reader's current page.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.activity.ComponentActivity
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * 按当前页更新原生图片管线的窗口；索引无效时取消该窗口。
 */
internal fun updateMangaImageWindow(
    currentIndex: Int,
    urls: List<String>,
    nativePipelineOwnerKey: String,
    context: Context,
    cookie: String,
    isVerticalMode: Boolean,
    isRtl: Boolean
) {
    // Out of range covers negative indexes and every index when the list is empty; either case
    // cancels the window under the owner key and skips the update.
    if (urls.isEmpty() || currentIndex !in urls.indices) {
        MangaImagePipeline.cancelNativeWindow(nativePipelineOwnerKey)
        return
    }
    // The context must be a ComponentActivity, or the cast throws; its application context is
    // passed on together with the page, cookie and layout flags.
    MangaImagePipeline.updateNativeWindow(
        (context as ComponentActivity).applicationContext,
        nativePipelineOwnerKey,
        urls,
        currentIndex,
        cookie,
        isVerticalMode,
        isRtl
    )
}
