/*
 * Draws a top-bar back button whose icon takes the bar's content color and whose click pops
 * navigation at most once.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

@Composable
internal fun BackButton(navController: NavController, isExiting: MutableState<Boolean>, topBarContentColor: Color) {
    // The caller shares isExiting, so repeated fast taps pop only one screen.
    IconButton(onClick = BackNavigationAction(navController, isExiting)) {
        BackIcon(topBarContentColor)
    }
}
