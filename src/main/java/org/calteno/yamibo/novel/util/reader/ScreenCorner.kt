/*
 * Reads the top-left rounded-corner radius in pixels from the root window insets, converts it to
 * dp, and remembers the result per view and density.
 */
package org.calteno.yamibo.novel.util.reader

import android.os.Build
import android.view.RoundedCorner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The radius of the display's rounded corners (0 dp where the system tells none). */
@Composable
fun rememberScreenCorner(): Dp {
    val view = LocalView.current
    val density = LocalDensity.current
    return remember(view, density) {
        // The rounded-corner API exists only from Android 12 (S); older releases and views with no
        // insets yet give 0.
        val radius = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.rootWindowInsets?.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT)?.radius ?: 0
        } else 0
        with(density) { radius.toDp() }.takeIf { it > 0.dp } ?: 0.dp
    }
}
