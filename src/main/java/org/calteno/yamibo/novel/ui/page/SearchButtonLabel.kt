/*
 * Renders the search button's text, switching to a cooldown label while searching is on cooldown.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SearchButtonLabel(searchOnCooldown: Boolean) {
    Text(if (searchOnCooldown) "冷却中..." else "开始查询")
}
