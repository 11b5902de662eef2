/*
 * Cleanup for when the page's `DisposableEffect` leaves composition. The owner key ties both
 * cancellations to the work this page started in `MangaImagePipeline`. `isJumpingChapter` is read
 * only at dispose time, so its value at that moment decides whether the reader state is undone.
 */
package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import coil.Coil
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * 页面级 `DisposableEffect` 的 `onDispose` 清理逻辑。
 *
 * 离开页面时：取消该页的 native 窗口加载与章节冷预取。若正在跳章则保持沉浸式状态；否则恢复系统栏、底部导航栏，
 * 并对 imageLoader 的 memoryCache 执行 trimMemory。
 */
class NativeMangaPageDispose(
    private val nativePipelineOwnerKey: String,
    private val activity: Activity?,
    private val bottomNavBarVM: BottomNavBarVM,
    private val context: Context,
    private val isJumpingChapter: MutableState<Boolean>,
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        // Both cancellations run on every dispose, jumping or not, so pipeline work under this key
        // does not continue after the page is gone.
        MangaImagePipeline.cancelNativeWindow(nativePipelineOwnerKey)
        // 离开页面时取消章节冷预取
        MangaImagePipeline.cancelChapterColdPrefetches(nativePipelineOwnerKey)
        // During a chapter jump the system bars stay hidden, the bottom nav keeps its state and
        // the cache is left untrimmed.
        if (!isJumpingChapter.value) {
            // A null activity or window skips only the bar restore; the nav bar and the cache trim
            // still run.
            activity?.window?.let { window ->
                WindowCompat.getInsetsController(window, view)
                    .show(WindowInsetsCompat.Type.systemBars())
            }
            bottomNavBarVM.setBottomNavBarVisibility(true)
            // 以 trim 级别 20 收缩 imageLoader 的 memoryCache
            Coil.imageLoader(context).memoryCache?.trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        }
    }
}
