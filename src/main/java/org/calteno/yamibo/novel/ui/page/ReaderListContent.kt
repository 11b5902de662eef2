/*
 * Builds the vertical reader list. It makes one lazy item per HTML entry, and ContentViewer
 * renders each one with the reader state's text settings, the given background, typeface, title
 * and refresh callback.
 */
package org.calteno.yamibo.novel.ui.page

import android.graphics.Typeface

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.widget.reader.ContentViewer

/**
 * Used as a LazyListScope content block, so uiState and bookTitle are read when the block and each
 * item run.
 */
internal class ReaderListContent(
    private val uiState: State<ReaderState>,
    private val finalBackground: Color,
    private val onRefreshAction: () -> Unit,
    private val currentTypeface: Typeface?,
    private val bookTitle: State<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The item count, keys and item lookups all index this one list.
        val htmlList = uiState.value.htmlList
        // Keys join currentView, index and entry type, so view V, index 3 and type T give "V_3_T".
        // A new view or type gives new keys and drops the item's old state. contentType always
        // returns null, so all items share one type. currentPage is 1-based, so index 0 shows as
        // page 1.
        lazyListScope.items(
            count = htmlList.size,
            key = {
                val content = htmlList[it]
                "${uiState.value.currentView}_${it}_${content.type}"
            },
            contentType = {
                htmlList[it]
                null
            },
            itemContent = { index ->
                val htmlContent = htmlList[index]
                ContentViewer(
                    data = htmlContent,
                    padding = uiState.value.padding,
                    lineHeight = uiState.value.lineHeight,
                    fontSize = uiState.value.fontSize,
                    letterSpacing = uiState.value.letterSpacing,
                    currentPage = index + 1,
                    pageCount = uiState.value.htmlList.size,
                    nightMode = false,
                    backgroundColor = finalBackground,
                    isVerticalMode = true,
                    onRefresh = onRefreshAction,
                    bookTitle = bookTitle.value,
                    typeface = currentTypeface!!
                )
            }
        )
    }
}
