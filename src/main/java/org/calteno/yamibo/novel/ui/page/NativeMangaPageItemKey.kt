package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.item.MangaPageItem

/**
 * `LazyColumn` / `LazyRow` 的 items key lambda，以页面项的 `uniqueId` 作为 key。
 */
internal val mangaPageItemKey: (Int, MangaPageItem) -> Any = { _, item -> item.uniqueId }
