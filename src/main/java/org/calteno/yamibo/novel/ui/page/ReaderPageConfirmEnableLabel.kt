/*
 * Provides a plain "确认开启" (confirm enable) text label as Row-scoped composable slot content.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ReaderPageConfirmEnableLabel: (@Composable RowScope.() -> Unit) = {
    Text("确认开启")
}
