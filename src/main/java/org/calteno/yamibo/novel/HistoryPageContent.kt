/*
 * Shows the history page in a full-size box whose start corners are rounded to the screen's corner
 * radius. A black mask is drawn over the page. While the current route starts with
 * MineHistoryPostPage, the mask animates to half opacity using the enter timing. For any other
 * route, it animates back to zero using the exit timing.
 */
package org.calteno.yamibo.novel

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import org.calteno.yamibo.novel.ui.page.HistoryPage
import org.calteno.yamibo.novel.util.reader.rememberScreenCorner

@Composable
fun HistoryPageContent(
    navController: NavHostController,
    currentRoute: String?,
    enterDuration: Int,
    exitDuration: Int,
    enterEasing: Easing,
    exitEasing: Easing
) {
    // Only the two start corners take this radius, and the end corners stay square.
    val screenCorner = rememberScreenCorner()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(
                RoundedCornerShape(
                    topStart = screenCorner,
                    bottomStart = screenCorner
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The page is drawn first, so the mask box placed after it in this Box sits on top.
        HistoryPage(navController = navController)
        // Darkens the history page while a post opened from it is on top
        val historyMaskAlpha by animateFloatAsState(
            targetValue = if (currentRoute?.startsWith("MineHistoryPostPage") == true) 0.5f else 0f,
            animationSpec = tween(
                durationMillis = if (currentRoute?.startsWith("MineHistoryPostPage") == true) enterDuration else exitDuration,
                easing = if (currentRoute?.startsWith("MineHistoryPostPage") == true) enterEasing else exitEasing
            ),
            label = "HistoryMask"
        )
        // At zero alpha the overlay box is left out entirely instead of being drawn fully
        // transparent.
        if (historyMaskAlpha > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = historyMaskAlpha))
            )
        }
    }
}
