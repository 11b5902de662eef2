/*
 * Clears a manga page's cached image and bumps Compose state so the page loads it again, packaged
 * as a no-argument callback. Each call launches a coroutine on the given scope that resets the
 * error count, evicts the image URL from the pipeline, then increments a per-URL reload counter
 * and a shared retry counter.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

internal class EvictAndRetryAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: MangaPageItem,
    private val forceReloadTriggers: SnapshotStateMap<String, Int>,
    private val errorCount: MutableIntState,
    private val retryHash: MutableIntState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            errorCount.intValue = 0
            // The context must be a ComponentActivity, or this cast throws ClassCastException
            // inside the launched coroutine.
            val appContext = (context as ComponentActivity).applicationContext

            //清除全链路缓存
            MangaImagePipeline.evict(appContext, item.imageUrl)

            //增加强制重载触发器，并更新重试标记以刷新 UI 状态
            forceReloadTriggers[item.imageUrl] = (forceReloadTriggers[item.imageUrl] ?: 0) + 1
            retryHash.intValue = retryHash.intValue + 1
        }
    }
}
