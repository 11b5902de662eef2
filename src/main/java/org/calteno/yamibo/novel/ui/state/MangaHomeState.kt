package org.calteno.yamibo.novel.ui.state

import org.calteno.yamibo.novel.bean.MangaHomeItem

/** The manga home list: the threads loaded so far and the last board page loaded. */
data class MangaHomeState(
    val items: List<MangaHomeItem> = emptyList(),
    val page: Int = 0,
    val pageCount: Int = 1,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
)
