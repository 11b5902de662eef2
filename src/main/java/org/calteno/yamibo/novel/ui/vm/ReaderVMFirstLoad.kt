/*
 * Starts a reader session from a URL. It pulls the page number and author id out of the query,
 * stores a cleaned and normalized URL, and resets the previous session's index state. It then
 * reads saved settings, clamps them into the UI state and starts the content load. Finally it
 * restarts a favorites collector so the favorite flag tracks the current URL.
 */
package org.calteno.yamibo.novel.ui.vm

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.ReaderSettings
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.LanguageModeUtil
import org.calteno.yamibo.novel.util.SettingsUtil
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.calteno.yamibo.novel.util.reader.ValueUtil

/**
 * 阅读器首次加载逻辑
 */
internal fun firstLoadReader(
    vm: ReaderVM,
    initUrl: String,
    initWidth: Float,
    initHeight: Float
) {
    // The lookbehind requires page= to follow ? or &, so ?page=3 gives 3 while ?xpage=3 is
    // ignored. A missing or too-large number leaves initPage null.
    val initPage = Regex("""(?<=[?&])page=(\d+)""").find(initUrl)?.groupValues?.get(1)?.toIntOrNull()
    val authMatch = Regex("""(?<=[?&])authorid=(\d+)""").find(initUrl)
    // An author id already set on the view model is kept; the URL only fills it when it is null.
    if (authMatch != null && vm.currentAuthorId == null) {
        vm.currentAuthorId = authMatch.groupValues[1]
    }

    // 去掉 page 与 authorid 参数，保留其余查询参数
    var cleanUrl = initUrl.substringBefore("?")
    val query = initUrl.substringAfter("?", "")
    if (query.isNotEmpty()) {
        // Example: a?x=1&page=2&authorid=5 becomes a?x=1. If only those two keys were present, the
        // ? is dropped as well.
        val params = query.split("&").filter {
            val key = it.substringBefore("=")
            key != "page" && key != "authorid"
        }
        if (params.isNotEmpty()) {
            cleanUrl += "?" + params.joinToString("&")
        }
    }

    vm.rawReaderUrl = cleanUrl
    vm.url = FavoriteUtil.normalizeUrl(cleanUrl)
    vm.maxWidth = initWidth
    vm.maxHeight = initHeight

    // Drops the prior session's global index job, URL and chapter titles before any cached pages
    // are computed for the new URL.
    vm.globalIndexCollectorJob?.cancel()
    vm.globalIndexCollectorJob = null
    vm.globalIndexUrl = null
    vm.pageChapterTitles.clear()
    vm._uiState.value = vm._uiState.value.copy(
        htmlList = emptyList(),
        isLoading = false
    )
    // Seeds cached pages from the current index snapshot, now that url holds the new value.
    vm.updateCachedPagesFromIndex(vm.localCache.index.value)

    // Font size is clamped to 14–34 sp, defaulting to 24. Line height must lie between 1.2× and 2×
    // the font size, bounded below by 17 and above by 68 sp, and defaults to 43 sp. Example: a 20
    // sp font allows 24–40 sp.
    val applySettingsAndLoad = { settings: ReaderSettings? ->
        val fontSizeSp = settings?.fontSizePx
            ?.let { ValueUtil.pxToSp(it).value.coerceIn(14f, 34f) }
            ?: 24f
        val minLineHeightSp = (fontSizeSp * 1.2f).coerceAtLeast(17f)
        val maxLineHeightSp = (fontSizeSp * 2f).coerceAtMost(68f)
        val lineHeightSp = settings?.lineHeightPx
            ?.let { ValueUtil.pxToSp(it).value.coerceIn(minLineHeightSp, maxLineHeightSp) }
            ?: 43f
        vm._uiState.value = vm._uiState.value.copy(
            fontSize = fontSizeSp.sp,
            lineHeight = lineHeightSp.sp,
            padding = (settings?.paddingDp ?: 16f).coerceIn(4f, 40f).dp,
            loadImages = settings?.loadImages ?: false,
            forceScrollToSavedY = false,
            initialScrollAnchor = null,
            isVerticalMode = settings?.isVerticalMode ?: false,
            translationMode = LanguageModeUtil.readerTranslationMode(GlobalData.languageMode.value),
            savedScrollY = 0
        )
        vm.updateFontRatios()
        vm.loadWithSettings(initPage)
    }

    // Both callbacks feed the same lambda, so a failed settings read still loads the page, using
    // the defaults.
    SettingsUtil.getSettings(
        onSuccess = { applySettingsAndLoad(it) },
        onError = { applySettingsAndLoad(null) }
    )

    // One collector per view model: a later first load replaces the earlier one.
    vm.favoriteCollectorJob?.cancel()
    vm.favoriteCollectorJob = vm.viewModelScope.launch {
        FavoriteUtil.favoriteFlow.collect { favorites ->
            val normalized = FavoriteUtil.normalizeUrl(vm.url)
            // The current URL is normalized on each emission, so the flag follows whichever URL
            // the view model holds at that moment.
            val isFav = favorites.any { it.url == normalized }
            vm._uiState.value = vm._uiState.value.copy(isFavorite = isFav)
        }
    }
}
