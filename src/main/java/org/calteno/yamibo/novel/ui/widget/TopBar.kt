/*
 * Draws a fixed-height header row with the title at the start and caller-supplied content at the
 * far end. It sits on a Surface whose background and content colors are chosen through
 * darkThemeColor, so they change with the theme.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.ui.theme.YamiboColors
import org.calteno.yamibo.novel.util.darkThemeColor

@Composable
fun TopBar(
    title: String = "收藏",
    content: @Composable() (() -> Unit) = {}
) {
    // Computed once and given to both the Surface and the Text, so the title and anything content
    // draws share one color.
    val contentColor = darkThemeColor(Color.Black) { onPrimary }
    Surface(
        color = darkThemeColor(YamiboColors.onSurface) { statusBar },
        contentColor = contentColor
    ) {
        // With Arrangement.SpaceBetween and two children, the title goes at the start and the
        // content at the end. If content draws nothing, the title stays at the start.
        Row(
            modifier = Modifier
                .padding(horizontal = 15.dp, vertical = 10.dp)
                .fillMaxWidth()
                .height(36.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, fontSize = 18.sp, color = contentColor)
            // Each element content emits becomes its own Row child, so two icons here are also
            // spread apart by SpaceBetween.
            content()
        }
    }
}
