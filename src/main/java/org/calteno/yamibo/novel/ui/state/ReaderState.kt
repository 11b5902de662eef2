package org.calteno.yamibo.novel.ui.state

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.bean.Content

/** A chapter heading of the loaded forum page: its title and the reader item it starts at. */
data class ChapterInfo(val startIndex: Int, val title: String)

/** A chapter of the whole thread: the forum page it lies on and its order among that page's chapters. */
data class GlobalChapter(val webPage: Int, val orderInPage: Int, val title: String)

/** The novel reader's state: the loaded forum page laid out as [htmlList], and the reader settings. */
data class ReaderState(
    val htmlList: List<Content> = emptyList(),
    val initPage: Int = 0,
    val chapterList: List<ChapterInfo> = emptyList(),
    val isLoading: Boolean = true,
    val isError: Boolean = false,
    /** Why the forum page failed to load, shown on the error screen. */
    val errorMessage: String? = null,
    val title: String = "",
    val currentView: Int = 1,
    val maxWebView: Int = 1,
    val authorId: String? = null,
    val fontSize: TextUnit = 24.sp,
    val lineHeight: TextUnit = 43.sp,
    val padding: Dp = 16.dp,
    val letterSpacing: TextUnit = 2.sp,
    val loadImages: Boolean = false,
    val isVerticalMode: Boolean = false,
    val translationMode: Int = 0,
    val forceScrollToSavedY: Boolean = false,
    val initialScrollAnchor: Int? = null,
    val savedScrollY: Int = 0,
    val isFavorite: Boolean = false,
    val globalChapters: List<GlobalChapter> = emptyList(),
    val globalChapterIndexing: Boolean = false,
    val showChapterDrawer: Boolean = false,
) {
    /** The settings panel's image switch is the image-loading setting. */
    val enableImageScaling: Boolean get() = loadImages
}
