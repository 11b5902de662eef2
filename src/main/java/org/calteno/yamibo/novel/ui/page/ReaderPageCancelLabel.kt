/*
 * Provides a plain "取消" (cancel) text label as Row-scoped composable slot content.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ReaderPageCancelLabel: (@Composable RowScope.() -> Unit) = {
    Text("取消")
}
