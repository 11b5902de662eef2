/*
 * Shows one manga page as a zoomable image, with a spinner while it loads and a tap-to-retry panel
 * after repeated failures. Two per-URL counters drive reloads: bumping imgReloadKey, or a change
 * to the shared forceReloadTriggers entry for the URL, resets the loading and error flags and
 * rebuilds the image request. The request's listener writes its outcome back into those flags.
 * Automatic retries run in an effect that restarts whenever the error flag or reload key changes.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import me.saket.telephoto.zoomable.coil.ZoomableAsyncImage
import org.calteno.yamibo.novel.item.MangaPageItem
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline

@Composable
internal fun PagePagerContent(
    pages: List<MangaPageItem>,
    pageIndex: Int,
    forceReloadTriggers: SnapshotStateMap<String, Int>,
    cookie: String,
    context: Context,
    horizontalPagerClick: (Offset) -> Unit,
    scope: CoroutineScope
) {
    // An out-of-range pageIndex returns before any state is remembered, so nothing is drawn for
    // that slot.
    val currentPageData = pages.getOrNull(pageIndex) ?: return
    // A URL with no entry in the shared map counts as trigger 0, so a later first write of 1 still
    // counts as a change and forces a reload.
    val reloadTrigger = forceReloadTriggers[currentPageData.imageUrl] ?: 0
    // Key that forces the loading/error states and the image request to be rebuilt
    var imgReloadKey by remember(currentPageData.imageUrl) { mutableIntStateOf(0) }
    // Kept per URL, so moving to a different page starts its retry count again at 0.
    var imgRetryCount by remember(currentPageData.imageUrl) { mutableIntStateOf(0) }
    // Keyed on the reload key and trigger as well as the URL, so any reload recreates this flag as
    // true before the new request reports back.
    var isLoading by remember(
        currentPageData.imageUrl,
        imgReloadKey,
        reloadTrigger
    ) { mutableStateOf(true) }
    var isError by remember(
        currentPageData.imageUrl,
        imgReloadKey,
        reloadTrigger
    ) { mutableStateOf(false) }

    // Restarts on each change of the error flag or reload key and hands over the current values
    // plus setters, so the called helper can update the counters of this composition.
    LaunchedEffect(isError, imgReloadKey) {
        retryPagerImageLoad(
            context = context,
            currentPageData = currentPageData,
            forceReloadTriggers = forceReloadTriggers,
            isError = isError,
            imgRetryCount = imgRetryCount,
            imgReloadKey = imgReloadKey,
            onImgRetryCountChange = { imgRetryCount = it },
            onImgReloadKeyChange = { imgReloadKey = it },
            onIsErrorChange = { isError = it }
        )
    }

    // A change in cookie, URL, reload key or trigger builds a new request object, which makes
    // ZoomableAsyncImage load again.
    val imageRequest = remember(
        currentPageData.imageUrl,
        cookie,
        imgReloadKey,
        reloadTrigger
    ) {
        // Requires context to be a ComponentActivity; any other Context makes this cast throw.
        val appCtx = (context as ComponentActivity).applicationContext
        MangaImagePipeline.newImageRequestBuilder(
            appCtx,
            currentPageData.imageUrl,
            cookie,
            reloadTrigger,
            true
        ).listener(
            onStart = {
                isLoading = true
                isError = false
            },
            onCancel = {
                isLoading = false
            },
            onError = { _, _ ->
                isLoading = false
                isError = true
            },
            onSuccess = { _, _ ->
                isLoading = false
                isError = false
                imgRetryCount = 0
            }
        ).build()
    }
    // The image fills the box, while the spinner and retry panel are aligned to its centre above
    // it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZoomableAsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            onClick = horizontalPagerClick
        )

        // A failure with fewer than 3 retries still shows the spinner, so with imgRetryCount 2 and
        // isError true the user sees loading rather than the error panel.
        if (isLoading || (isError && imgRetryCount < 3)) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = MangaLoadingIndicatorColor
            )
        }

        // Shown only from the third counted retry onward, when the spinner condition above is
        // false for an error.
        if (isError && imgRetryCount >= 3) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(
                        onClick = createMangaPageRetryClick(
                            scope = scope,
                            context = context,
                            currentPageData = currentPageData,
                            forceReloadTriggers = forceReloadTriggers,
                            onRetry = {
                                imgRetryCount = 0
                                imgReloadKey++
                            }
                        )
                    )
                    .padding(32.dp), contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Retry",
                        modifier = Modifier.size(36.dp),
                        tint = Color.LightGray
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "图片加载失败，点击重试",
                        color = Color.LightGray,
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}
