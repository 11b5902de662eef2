/*
 * Draws the reader's chrome: a header for vertical mode, a floating settings panel and the chapter
 * drawer. None of them keeps state; each draws only the values passed in and reports every change
 * through a callback, so the caller owns ReaderState and applies the new page, font size, line
 * height, padding or mode. The drawer shows the thread-wide chapter list when one is given,
 * otherwise the loaded page's own chapters, and marks the chapter being read by comparing forum
 * page and order within that page.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.ui.component.ReaderProgressSlider
import org.calteno.yamibo.novel.ui.component.ReaderSettingSlider
import org.calteno.yamibo.novel.ui.state.ChapterInfo
import org.calteno.yamibo.novel.ui.state.GlobalChapter
import org.calteno.yamibo.novel.ui.state.ReaderState
import kotlin.math.roundToInt

/** The vertical mode's header: the reader item at the top of the screen out of [total]. */
@Composable
fun VerticalModeHeader(chapter: Int, total: Int, bgColor: Color, paddingHorizontal: Dp, alpha: Float) {
    // The alpha modifier comes before the background, so the strip and its text fade together; the
    // End arrangement pushes the count to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().alpha(alpha).background(bgColor).padding(horizontal = paddingHorizontal, vertical = 4.dp),
        horizontalArrangement = Arrangement.End
    ) {
        // The numbers are shown as passed, with no clamping; chapter 3 and total 12 read "3 / 12".
        Text("$chapter / $total", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The settings panel: reading progress ([currentPage] as a fraction of [totalPages]), font size,
 * line height, padding, the chapter list, the reading mode and image loading.
 */
@Composable
fun ReaderSettingsBar(
    uiState: ReaderState,
    currentPage: Float,
    totalPages: Int,
    currentChapterIndex: Int,
    modifier: Modifier,
    onPageChange: (Int) -> Unit,
    onFontSizeChange: (TextUnit) -> Unit,
    onLineHeightChange: (TextUnit) -> Unit,
    onPaddingChange: (Dp) -> Unit,
    onChapterClick: () -> Unit,
    onReadingModeChange: (Boolean) -> Unit,
    onImageScalingChange: (Boolean) -> Unit,
) {
    // The caller's modifier sets where the panel sits; the rounded corners and 8 dp shadow lift it
    // above the page.
    Surface(modifier = modifier, shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ReaderPageSettingsLabel(this)
                // The weighted spacer takes the free width, so the counter sits at the row's right
                // edge.
                Spacer(Modifier.weight(1f))
                // The index is shown one-based, so index 0 with 12 pages reads "1 / 12".
                Text("${currentChapterIndex + 1} / $totalPages", fontSize = 12.sp)
            }
            // The slider works on a fraction from 0 to 1, and the callback maps it back to a page
            // index: with 11 pages and a fraction of 0.5, (11 - 1) * 0.5 rounds to page 5. With 0
            // pages the product can reach -1, which coerceAtLeast turns into 0.
            ReaderProgressSlider(
                value = currentPage,
                onValueChange = { onPageChange(((totalPages - 1) * it).roundToInt().coerceAtLeast(0)) },
                valueRange = 0f..1f,
                modifier = Modifier.fillMaxWidth().semantics { contentDescription = "阅读进度" }
            )
            // Each slider value is rounded to a whole unit before it reaches the callback; 22.4
            // becomes 22.sp.
            ReaderSettingSlider("字号", uiState.fontSize.value, 14f..34f, 19, { onFontSizeChange(it.roundToInt().sp) })
            ReaderSettingSlider("行距", uiState.lineHeight.value, 17f..68f, 50, { onLineHeightChange(it.roundToInt().sp) })
            // Padding is reported in dp, unlike the two text settings above, which use sp.
            ReaderSettingSlider("边距", uiState.padding.value, 4f..40f, 35, { onPaddingChange(it.roundToInt().dp) })
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The button only calls onChapterClick; opening the drawer is left to the caller.
                TextButton(onClick = onChapterClick, content = ReaderPageCatalogLabel)
                Spacer(Modifier.weight(1f))
                Text("上下滚动", fontSize = 14.sp)
                // Both switches are controlled: they show uiState and only report a toggle, so the
                // switch moves once the caller updates uiState. Each content description repeats
                // the visible label for screen readers.
                Switch(uiState.isVerticalMode, onReadingModeChange, Modifier.semantics { contentDescription = "上下滚动" })
                Spacer(Modifier.width(12.dp))
                Text("加载图片", fontSize = 14.sp)
                Switch(uiState.enableImageScaling, onImageScalingChange, Modifier.semantics { contentDescription = "加载图片" })
            }
        }
    }
}

/**
 * The chapter drawer: every chapter found in the thread's cached forum pages (the loaded page's
 * own while none is indexed), the current one marked.
 */
@Composable
fun ChapterDrawerContent(
    drawerState: DrawerState,
    globalChapters: List<GlobalChapter>,
    currentPageChapters: List<ChapterInfo>,
    currentWebPage: Int,
    currentPageIndex: Int,
    globalChapterIndexing: Boolean,
    onChapterClick: (GlobalChapter) -> Unit,
) {
    // The fallback numbers the loaded page's chapters 0, 1, 2… as orderInPage under
    // currentWebPage, so they get the same keys and current marking as indexed entries.
    val chapters = globalChapters.ifEmpty { currentPageChapters.mapIndexed { i, c -> GlobalChapter(currentWebPage, i, c.title) } }
    // The chapter being read: the last one of the loaded page that starts at or before the reader's place.
    val currentOrder = currentPageChapters.indexOfLast { it.startIndex <= currentPageIndex }
    Surface(modifier = Modifier.fillMaxHeight().width(300.dp), color = MaterialTheme.colorScheme.surface) {
        LazyColumn(modifier = Modifier.padding(vertical = 16.dp)) {
            item {
                Text(
                    "目录", modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold
                )
            }
            // Keys pair the forum page with the order within it; LazyColumn throws if two items
            // share a key, so that pair must be unique across the list.
            itemsIndexed(chapters, key = { _, c -> "${c.webPage}_${c.orderInPage}" }) { _, chapter ->
                val isCurrent = chapter.webPage == currentWebPage && chapter.orderInPage == currentOrder
                Text(
                    chapter.title,
                    modifier = Modifier.fillMaxWidth().clickable { onChapterClick(chapter) }.padding(horizontal = 24.dp, vertical = 14.dp),
                    color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1
                )
            }
            // While indexing runs, its notice goes at the end of the list. The "no chapters"
            // notice appears only once indexing is finished and the list is empty.
            if (globalChapterIndexing) item(content = ReaderPageCatalogCompletingText)
            else if (chapters.isEmpty()) item(content = ReaderPageNoMatchingChapterText)
        }
    }
}
