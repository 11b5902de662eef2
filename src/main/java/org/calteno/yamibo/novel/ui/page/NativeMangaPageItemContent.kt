package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

/**
 * Renders one manga page row of a lazy list. forceReloadTriggers is passed to both the automatic
 * and the manual retry paths, and its value for the row's URL also keys the state and the request.
 */
internal class NativeMangaPageItemContent(
    private val items: List<MangaPageItem>,
    private val forceReloadTriggers: SnapshotStateMap<String, Int>,
    private val cookie: String,
    private val defaultMinHeight: Dp,
    private val context: Context,
    private val scope: CoroutineScope
) {

    /**
     * Called once per lazy item; index must be within the bounds of items, since items[index]
     * throws otherwise.
     */
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // A URL with no entry counts as 0, so a page that was never forced to reload still gets a
        // stable key.
        val reloadTrigger = forceReloadTriggers[item.imageUrl] ?: 0
        // reloadCount and retryCount are keyed only on the URL, so they survive reloads and reset
        // only when the row shows a different image.
        val reloadCount = remember(item.imageUrl) { mutableIntStateOf(0) }
        val retryCount = remember(item.imageUrl) { mutableIntStateOf(0) }
        // Also keyed on reloadCount and reloadTrigger, so a bump of either starts a fresh attempt:
        // isLoading returns to true and isFailed to false.
        val isLoading = remember(item.imageUrl, reloadCount.intValue, reloadTrigger) { mutableStateOf(true) }
        val isFailed = remember(item.imageUrl, reloadCount.intValue, reloadTrigger) { mutableStateOf(false) }

        // 处理加载失败的逻辑
        LaunchedEffect(isFailed.value, reloadCount.intValue) {
            // The effect restarts whenever isFailed flips or reloadCount changes, so each new
            // failure or reload gets its own run.
            retryImageLoad(context, item, forceReloadTriggers, isFailed, retryCount, reloadCount)
        }

        // 执行手动重试点击的逻辑
        val onRetryClick = EvictAndRetryAction(scope, context, item, forceReloadTriggers, retryCount, reloadCount)

        // The request is rebuilt only for a new URL, cookie or reload, which is what makes
        // AsyncImage fetch again; ordinary recompositions reuse the same request.
        val request = remember(item.imageUrl, cookie, reloadCount.intValue, reloadTrigger) {
            // context must be a ComponentActivity or this cast throws; the application context is
            // handed on instead of the activity.
            val appContext = (context as ComponentActivity).applicationContext
            // The listener writes into the same state holders that decide below between the
            // spinner and the retry overlay.
            MangaImagePipeline.newImageRequestBuilder(
                context = appContext,
                imageUrl = item.imageUrl,
                cookie = cookie,
                reloadTrigger = reloadTrigger,
                isTurbo = true
            )
                .listener(ImageStateListener(isLoading, isFailed, isLoading, isLoading, isFailed, isLoading, isFailed, retryCount))
                .build()
        }

        // The minimum height keeps room for the spinner or the retry overlay before the image has
        // a size of its own.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = defaultMinHeight),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(model = request, contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)

            // The spinner covers loading and failures still within automatic retries: a failure
            // with retryCount 2 shows the spinner, while retryCount 3 shows the tap-to-retry
            // overlay instead.
            if (isLoading.value || (isFailed.value && retryCount.intValue < 3)) {
                CircularProgressIndicator(color = MangaLoadingIndicatorColor)
            }
            if (isFailed.value && retryCount.intValue >= 3) {
                // Fills the whole box, so a tap anywhere on the row invokes onRetryClick.
                Box(
                    modifier = Modifier.fillMaxSize().clickable { onRetryClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                        Icon(Icons.Default.Refresh, contentDescription = "Retry", tint = Color.LightGray)
                        Spacer(modifier = Modifier.height(8.dp))
                        // The message reads "load failed, tap to retry".
                        Text("加载失败，点击重试", color = Color.LightGray, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
