/*
 * Defines the app's Material 3 colour schemes and picks one of them when composing. The light
 * scheme is built from YamiboColors and a few fixed colours, and the dark scheme is mapped from
 * the CLASSIC palette of DarkThemeColors. The theme composable reads the global dark-mode flow,
 * and the slider helper reads whichever scheme is current.
 */
package org.calteno.yamibo.novel.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.DarkThemeColors

/** The app's light colours. */
object YamiboColors {
    val primary = Color(0xFFD6548D)
    val secondary = Color(0xFF2E9C8E)
    val onSurface = Color(0xFFFBEFF4)
}

val YellowLightLight = Color(0xFFFFF8E1)

/**
 * Only the roles named here are set; every other role keeps its lightColorScheme default.
 */
private val LightScheme = lightColorScheme(
    primary = YamiboColors.primary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFAD8E6),
    onPrimaryContainer = Color(0xFF3E0021),
    secondary = YamiboColors.secondary,
    onSecondaryContainer = Color(0xFF00201C),
    tertiary = Color(0xFF7B5800),
    background = Color.White,
    surface = Color.White,
)

/**
 * Most dark roles come from the CLASSIC palette, and the primary container reuses its outline
 * colour; secondary and tertiary are fixed colours.
 */
private val DarkScheme = DarkThemeColors.CLASSIC.let { c ->
    darkColorScheme(
        primary = c.primary,
        onPrimary = c.onPrimary,
        primaryContainer = c.outline,
        onPrimaryContainer = c.onPrimary,
        secondary = Color(0xFF3FC1B0),
        onSecondaryContainer = c.onPrimary,
        tertiary = Color(0xFF7DBDF2),
        background = c.background,
        onBackground = c.onSurface,
        surface = c.surface,
        onSurface = c.onSurface,
        surfaceVariant = c.surfaceVariant,
        onSurfaceVariant = c.onSurfaceVariant,
        outline = c.outline,
    )
}

/** Material theme of the app; follows [GlobalData.isDarkMode]. */
@Composable
fun _300文学Theme(content: @Composable () -> Unit) {
    // Collecting the flow as state means a change of the dark-mode flag recomposes the theme, so
    // the scheme swaps while the screen is open.
    val isDarkMode by GlobalData.isDarkMode.collectAsState()
    MaterialTheme(colorScheme = if (isDarkMode) DarkScheme else LightScheme, content = content)
}

/**
 * The colours are read from the current MaterialTheme, so the slider follows the light or dark
 * scheme; the inactive track is primary at 24% alpha.
 */
@Composable
fun yamiboSliderColors(): SliderColors = SliderDefaults.colors(
    thumbColor = MaterialTheme.colorScheme.primary,
    activeTrackColor = MaterialTheme.colorScheme.primary,
    inactiveTrackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.24f),
)
