package org.calteno.yamibo.novel.ui.state

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.bean.NovelUpdateCheckProfile
import org.calteno.yamibo.novel.bean.OtherUpdateCheckProfile
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

/**
 * 收藏页的状态。favoriteList 是当前分类下显示的收藏；categoryCounts 的键是分类 id（-1 全部，1 小说，2 漫画）。
 * batchRefreshResult 是一次批量检查更新的结果提示，显示后清空。
 */
data class FavoriteState(
    val favoriteList: List<Favorite> = emptyList(),
    val categoryCounts: Map<Int, Int> = emptyMap(),
    val isRefreshing: Boolean = false,
    val isInManageMode: Boolean = false,
    val selectedItems: Set<String> = emptySet(),
    val updateCheckNovels: List<NovelUpdateCheckProfile> = emptyList(),
    val updateCheckMangas: List<MangaUpdateCheckProfile> = emptyList(),
    val updateCheckOthers: List<OtherUpdateCheckProfile> = emptyList(),
    val failedUpdateUrls: Set<String> = emptySet(),
    val cacheInfoMap: Map<String, FavoriteVM.CacheInfo> = emptyMap(),
    val isBatchChecking: Boolean = false,
    val batchRefreshResult: String? = null,
    val checkingUpdateUrls: Set<String> = emptySet(),
)
