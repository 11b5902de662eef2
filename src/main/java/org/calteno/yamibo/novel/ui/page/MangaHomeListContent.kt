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
import org.calteno.yamibo.novel.util.manga.MangaProber

@Composable
private fun MangaHomeList(
    state: MangaHomeState,
    mangaHomeVM: MangaHomeVM,
    navController: NavController,
    context: Context,
    scope: CoroutineScope,
    openingTid: MutableState<String?>,
) {
    val listState = rememberLazyListState()
    // Start loading the next page once this many rows remain before the end
    val threshold = 4

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState
    ) {
        // The key combines index and item.
        itemsIndexed(state.items, key = { index, item -> mangaHomeItemKey(index, item) }) { index, item ->
            MangaHomeRow(
                item = item,
                isEven = index % 2 == 1,
                isOpening = openingTid.value == item.tid,
                onClick = {
                    // Ignore clicks while another thread is being opened
                    if (openingTid.value != null) return@MangaHomeRow
                    openingTid.value = item.tid
                    scope.launch { fetchOpeningTid(item, openingTid) }

                    scope.launch {
                        // Both outcomes receive openingTid along with the item and navController.
                        MangaProber().probeUrl(
                            context = context,
                            threadUrl = item.url,
                            usePersistentCache = true,
                            onFound = { coverUrl, webTitle, views ->
                                mangaProbeFound(
                                    item, coverUrl, webTitle, views,
                                    navController, openingTid
                                )
                            },
                            onMissing = {
                                mangaProbeMissing(item, navController, openingTid)
                            }
                        )
                    }
                }
            )

            // With 20 items, lastIndex is 19, so rows 15 to 19 each start this effect. It restarts
            // only when the page or item count changes, so scrolling back and forth over those
            // rows does not repeat the request.
            if (index >= state.items.lastIndex - threshold) {
                LaunchedEffect(state.page, state.items.size) {
                    mangaHomeVM.loadMore()
                }
            }
        }

        // This row is appended after the last item only while more items are loading.
        if (state.isLoadingMore) {
            item { LoadingMoreItem() }
        }
    }
}

private fun fetchOpeningTid(
    item: MangaHomeItem,
    openingTid: MutableState<String?>
) {
    // A thread already in the database with a forum id clears the opening marker at once,
    // re-enabling clicks while the probe below still runs.
    if (item.isInDb && !item.forumId.isNullOrBlank()) {
        openingTid.value = null
    }
}
