/*
 * Renders the filtered favorites as a scrolling list of FavoriteItem rows, and the caller passes
 * in every piece of state it reads or writes. A tap does one of two things. In manage mode it
 * toggles the row's selection. Otherwise it opens the entry, taking the type from the stored
 * value, then from the source forum id, and failing both it starts a coroutine probe tracked
 * through probingUrl and probingJob. Long presses go to LongPressItemAction with itemActionTarget.
 * Each row's update badge comes from the three check-profile maps plus the failed and in-progress
 * url sets.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.bean.NovelUpdateCheckProfile
import org.calteno.yamibo.novel.bean.OtherUpdateCheckProfile
import org.calteno.yamibo.novel.item.FavoriteItem
import org.calteno.yamibo.novel.ui.state.FavoriteState
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

/** 收藏列表主体，运行时状态和长按菜单状态显式传入。 */
@Composable
internal fun FavoriteListContent(
    searchedFavoriteList: List<Favorite>,
    isInManageMode: Boolean,
    openMangaFavorite: (Favorite) -> Unit,
    selectedItems: Set<String>,
    novelCheckMap: Map<String, NovelUpdateCheckProfile>,
    mangaCheckMap: Map<String, MangaUpdateCheckProfile>,
    otherCheckMap: Map<String, OtherUpdateCheckProfile>,
    failedUpdateUrls: Set<String>,
    cacheInfoMap: Map<String, FavoriteVM.CacheInfo>,
    favoriteVM: FavoriteVM,
    coroutineScope: CoroutineScope,
    navController: NavController,
    probingUrl: MutableState<String?>,
    probingJob: MutableState<Job?>,
    uiState: State<FavoriteState>,
    hapticFeedback: HapticFeedback,
    itemActionTarget: MutableState<Favorite?>,
    lazyListState: LazyListState,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(bottom = 40.dp)
    ) {
        // Rows are keyed by url, so each url must occur only once in the list, because LazyColumn
        // rejects duplicate keys; the key also lets a row keep its state and its
        // Modifier.animateItem animation when the list reorders.
        itemsIndexed(
            searchedFavoriteList,
            key = { _, item -> item.url }
        ) { _, item ->
            val currentOnClick: () -> Unit = remember(item, isInManageMode, openMangaFavorite) {
                {
                    // The click lambda is rebuilt only when item, manage mode or openMangaFavorite
                    // change. Other captured values such as navController come from the
                    // composition that created it, so any new dependency that can change belongs
                    // in the remember keys.
                    if (isInManageMode) {
                        favoriteVM.toggleItemSelection(item.url)
                    } else {
                        // Form-encodes the url so it fits in one navigation argument, e.g.
                        // "a/b?c=1" becomes "a%2Fb%3Fc%3D1" and spaces become "+".
                        val encodedUrl = URLEncoder.encode(item.url, "utf-8")
                        val openByKnownType = OpenFavoriteByType(
                            favoriteVM = favoriteVM,
                            item = item,
                            navController = navController,
                            encodedUrl = encodedUrl,
                            openMangaFavorite = openMangaFavorite,
                        )
                        // 类型未知时按来源版块推断，仍无法确定则异步探测
                        val knownType = when {
                            // A stored non-zero type always wins; for example type 1 with
                            // sourceFid "30" still opens as 1.
                            item.type != 0 -> item.type
                            // The source forum id is consulted only when type is 0, and any id
                            // outside both sets keeps the result at 0.
                            item.sourceFid in setOf("30", "37") -> 2
                            item.sourceFid in setOf("49", "55", "60") -> 1
                            else -> 0
                        }
                        // Here 0 means unknown; any other value opens directly without starting a
                        // probe.
                        if (knownType != 0) {
                            openByKnownType(knownType)
                        } else {
                            // Set before launching so the row's url is marked as probing while the
                            // coroutine runs; both holders are also handed to the probe.
                            probingUrl.value = item.url
                            probingJob.value = coroutineScope.launch {
                                FavoriteTypeProbe(
                                    openByKnownType,
                                    favoriteVM,
                                    item,
                                    probingUrl,
                                    probingJob
                                ).probe()
                            }
                        }
                    }
                }
            }
            // A missing map entry counts as no update, and any one of the three profiles reporting
            // hasUpdate is enough.
            val hasUpdate = novelCheckMap[item.url]?.hasUpdate == true ||
                    mangaCheckMap[item.url]?.hasUpdate == true ||
                    otherCheckMap[item.url]?.hasUpdate == true
            // isPinned depends only on pinAnchorUrl being non-null. The pinned click runs
            // CheckUpdateAction only when the row shows an update or a failed check; otherwise
            // onPinnedClick is null.
            FavoriteItem(
                title = item.title,
                lastView = item.lastView,
                lastPage = item.lastPage,
                lastChapter = item.lastChapter,
                onClick = currentOnClick,
                onLongClick = LongPressItemAction(hapticFeedback, item, itemActionTarget),
                modifier = Modifier.animateItem(),
                isInManageMode = isInManageMode,
                isSelected = item.url in selectedItems,
                isHidden = item.isHidden,
                type = item.type,
                cacheInfo = cacheInfoMap[item.url],
                mangaCachedPages = item.mangaCachedPages,
                mangaCacheBytes = item.mangaCacheSize,
                hasUpdate = hasUpdate,
                isUpdateCheckFailed = item.url in failedUpdateUrls,
                isCheckingUpdate = item.url in uiState.value.checkingUpdateUrls,
                isPinned = item.pinAnchorUrl != null,
                onPinnedClick = if (
                    hasUpdate ||
                    item.url in failedUpdateUrls
                ) CheckUpdateAction(favoriteVM, item) else null
            )
        }
    }
}
