/*
 * Chooses Compose colours from the dark-mode state flow in GlobalData; reading it with
 * collectAsState makes calling composables recompose when the flag flips.
 */
package org.calteno.yamibo.novel.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import org.calteno.yamibo.novel.global.GlobalData

/**
 * 返回当前应生效的深夜黑主题色定义。
 */
@Composable
fun currentDarkThemeColors(): DarkThemeColors? {
    val isDarkMode by GlobalData.isDarkMode.collectAsState()
    return if (isDarkMode) DarkThemeColors.CLASSIC else null
}

@Composable
fun currentLightThemeColors(): LightThemeColors? = null

/**
 * 从当前主题色中选取颜色，没有主题色时返回默认值
 */
@Composable
fun darkThemeColor(
    default: Color,
    pick: ThemeColors.() -> Color
): Color {
    val darkThemeColors = currentDarkThemeColors()
    val lightThemeColors = currentLightThemeColors()

    return when {
        // Dark colours win over light ones; since currentLightThemeColors always returns null, the
        // result is either the CLASSIC dark pick or default.
        darkThemeColors != null -> pick(darkThemeColors)
        lightThemeColors != null -> pick(lightThemeColors)
        else -> default
    }
}

/**
 * 根据当前模式返回浅色或深色色值的工具函数
 */
@Composable
fun darkModeColor(light: Color, dark: Color): Color {
    // Unlike darkThemeColor, this takes both colours from the caller instead of a theme.
    val isDarkMode by GlobalData.isDarkMode.collectAsState()
    return if (isDarkMode) dark else light
}
