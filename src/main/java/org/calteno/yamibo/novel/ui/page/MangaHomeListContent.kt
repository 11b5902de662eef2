/*
 * Shows the manga board's newest threads as a paged list and opens a tapped thread either in the
 * image reader or as a web page. MangaHomePage reads MangaHomeVM's state and shows either a retry
 * message or MangaHomeList. A tap sets the shared openingTid, which shows a spinner on that row
 * and blocks further taps. MangaProber then checks the thread's URL, and mangaProbeFound or
 * mangaProbeMissing clears openingTid before navigating. Pages load through loadMore, which runs
 * as rows near the end of the list are composed.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.MangaHomeItem
import org.calteno.yamibo.novel.ui.state.MangaHomeState
import org.calteno.yamibo.novel.ui.vm.MangaHomeVM
import org.calteno.yamibo.novel.util.manga.MangaImagePipeline
import org.calteno.yamibo.novel.util.manga.MangaProber
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.net.URLEncoder
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.widget.TopBar
import org.calteno.yamibo.novel.util.darkModeColor

@Composable
private fun MangaHomeList(
    state: MangaHomeState,
    mangaHomeVM: MangaHomeVM,
    navController: NavController,
    context: Context,
    scope: CoroutineScope,
    openingTid: MutableState<String?>,
) {
    // Remembered, so the scroll position survives recomposition when new pages are appended.
    val listState = rememberLazyListState()
    // Start loading the next page once this many rows remain before the end
    val threshold = 4

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState
    ) {
        // The key joins the index and tid, so two items with the same tid still get different
        // keys.
        itemsIndexed(state.items, key = { index, item -> mangaHomeItemKey(index, item) }) { index, item ->
            MangaHomeRow(
                item = item,
                isEven = index % 2 == 1,
                isOpening = openingTid.value == item.tid,
                onClick = {
                    // Ignore clicks while another thread is being opened
                    if (openingTid.value != null) return@MangaHomeRow
                    openingTid.value = item.tid
                    scope.launch { clearOpeningTidIfInDb(item, openingTid) }

                    scope.launch {
                        // This runs as its own coroutine, apart from the launch above. The success
                        // callback passes its three values straight through to mangaProbeFound,
                        // and the failure callback sends the thread to the web view.
                        MangaProber().probeUrl(
                            context = context,
                            threadUrl = item.url,
                            usePersistentCache = true,
                            onSuccess = { coverUrl, webTitle, views ->
                                mangaProbeFound(
                                    item, coverUrl, webTitle, views,
                                    navController, openingTid
                                )
                            },
                            onFailure = {
                                mangaProbeMissing(item, navController, openingTid)
                            }
                        )
                    }
                }
            )

            // With 20 items, lastIndex is 19, so rows 15 to 19 each compose a trigger. With 3
            // items, lastIndex minus threshold is negative, so every row triggers.
            if (index >= state.items.lastIndex - threshold) {
                // This is keyed on page and item count, so each composed tail row runs loadMore
                // once per list state. It runs again only after a page arrives or the count
                // changes.
                LaunchedEffect(state.page, state.items.size) {
                    mangaHomeVM.loadMore()
                }
            }
        }

        // The spinner row is appended after the items only while the view model reports a load in
        // progress.
        if (state.isLoadingMore) {
            item { LoadingMoreItem() }
        }
    }
}

/**
 * This is not suspending, so the launch that wraps it just runs it on the scope.
 */
private fun clearOpeningTidIfInDb(
    item: MangaHomeItem,
    openingTid: MutableState<String?>
) {
    // The tap lock is released here only for items marked as in the database with a non-blank
    // forum id. Otherwise it stays until a probe callback clears it.
    if (item.isInDb && !item.forumId.isNullOrBlank()) {
        openingTid.value = null
    }
}

/**
 * The start page: the manga board's newest threads.
 */
@Composable
fun MangaHomePage(navController: NavController) {
    val mangaHomeVM: MangaHomeVM = viewModel()
    val state by mangaHomeVM.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This holds the tid being opened, or null. It is shared by every row, so only one thread can
    // be opening at a time.
    val openingTid = remember { mutableStateOf<String?>(null) }
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = 50.dp)) {
        TopBar(title = "漫画")
        // The error screen replaces the list only when nothing has loaded yet. Once items exist,
        // errors leave the list shown, and tapping the error text calls loadMore to retry.
        if (state.items.isEmpty() && state.error != null) {
            Box(modifier = Modifier.fillMaxSize().clickable { mangaHomeVM.loadMore() }, contentAlignment = Alignment.Center) {
                Text(state.error + "，点击重试")
            }
        } else {
            MangaHomeList(state, mangaHomeVM, navController, context, scope, openingTid)
        }
    }
}

private fun mangaHomeItemKey(index: Int, item: MangaHomeItem): String = "$index-${item.tid}"

@Composable
private fun MangaHomeRow(item: MangaHomeItem, isEven: Boolean, isOpening: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isEven) darkModeColor(androidx.compose.ui.graphics.Color(0xFFFDF5F8), androidx.compose.ui.graphics.Color(0xFF121B27)) else MaterialTheme.colorScheme.background)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Blank author or date parts are dropped, so a missing author leaves just the date
            // with no leading gap.
            Text(
                listOf(item.authorName, item.date).filter { it.isNotBlank() }.joinToString("  "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // This shows on the single row whose tid matches openingTid.
        if (isOpening) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

@Composable
private fun LoadingMoreItem() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

/** The thread has images: hand them to the native reader and open it. */
private fun mangaProbeFound(
    item: MangaHomeItem,
    urls: List<String>,
    title: String,
    html: String,
    navController: NavController,
    openingTid: MutableState<String?>,
) {
    // Prefetching starts from index 0 with the application context, so it is not tied to the
    // current screen.
    MangaImagePipeline.handoffPrefetch(navController.context.applicationContext, urls, 0)
    // The image list, start index, title and page text are passed to the reader through
    // GlobalData, not through the route. They must be set before navigate is called.
    GlobalData.tempMangaUrls = urls
    GlobalData.tempMangaIndex = 0
    GlobalData.tempTitle = title
    GlobalData.tempHtml = html
    // The thread URL is form-encoded so its slashes and query characters don't split the route. It
    // is passed as both url and originalUrl.
    val encoded = URLEncoder.encode(item.url, "utf-8")
    openingTid.value = null
    navController.navigate("NativeMangaPage?url=$encoded&originalUrl=$encoded")
}

/** The thread has no images: open it as a web page. */
private fun mangaProbeMissing(item: MangaHomeItem, navController: NavController, openingTid: MutableState<String?>) {
    val encoded = URLEncoder.encode(item.url, "utf-8")
    openingTid.value = null
    // Both path segments carry the same encoded thread URL. The lock was cleared on the line
    // before, so the list accepts taps again when the user returns.
    navController.navigate("MangaWebPage/$encoded/$encoded")
}
