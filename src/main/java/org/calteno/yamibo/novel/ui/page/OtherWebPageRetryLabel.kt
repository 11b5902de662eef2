/*
 * Provides a plain "重试" (retry) text label as Row-scoped composable slot content.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val OtherWebPageRetryLabel: (@Composable RowScope.() -> Unit) = {
    Text(text = "重试")
}
