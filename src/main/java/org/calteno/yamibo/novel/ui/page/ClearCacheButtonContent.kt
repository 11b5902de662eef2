/*
 * Builds the clear-cache button's row content from two shared states: a flag that adds a small
 * progress spinner while clearing runs, and a byte count shown formatted beside the label.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.calteno.yamibo.novel.util.AppStrings

internal class ClearCacheButtonContent(
    private val strings: AppStrings,
    private val isClearingCacheState: MutableState<Boolean>,
    private val cacheSizeBytesState: MutableState<Long>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            // Reading the state during composition makes the content recompose when the flag
            // flips, so the spinner appears and disappears with it.
            if (isClearingCacheState.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The size is formatted again on each recomposition, so a changed byte count updates
            // the label; it sits inside full-width parentheses.
            Text(text = "${strings.clearCache}（${formatFileSize(cacheSizeBytesState.value)}）")
        }
    }
}
