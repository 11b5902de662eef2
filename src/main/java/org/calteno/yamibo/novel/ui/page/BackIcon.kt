/*
 * Renders the back arrow in the given tint, labeled 返回 for accessibility.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun BackIcon(topBarContentColor: Color) {
    // Only the tint comes from the caller; the icon and its description are fixed.
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "返回",
        tint = topBarContentColor
    )
}
