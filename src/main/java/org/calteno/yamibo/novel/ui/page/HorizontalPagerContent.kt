/*
 * Bundles the reader state needed to draw one horizontal pager page and renders that page on
 * demand. Each call passes the same snapshot list, reload triggers, cookie, context, click handler
 * and scope to PagePagerContent, and only the page index changes between calls.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.CoroutineScope
import org.calteno.yamibo.novel.item.MangaPageItem

internal class HorizontalPagerContent(
    private val pagesSnapshot: List<MangaPageItem>,
    private val forceReloadTriggers: SnapshotStateMap<String, Int>,
    private val cookie: String,
    private val context: Context,
    private val horizontalPagerClick: (Offset) -> Unit,
    private val scope: CoroutineScope
) {
    /**
     * Composable, so it must run inside a composition, called with a PagerScope receiver and a
     * page number.
     */
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // 强制切回LTR，保证页面从左到右读
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Only this subtree sees LTR, and the caller's layout direction is unchanged outside
            // the provider.
            PagePagerContent(
                pages = pagesSnapshot,
                pageIndex = page, // 这里是快照的索引
                forceReloadTriggers = forceReloadTriggers,
                cookie = cookie,
                context = context,
                horizontalPagerClick = horizontalPagerClick,
                scope = scope
            )
        }
    }
}
