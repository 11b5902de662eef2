/*
 * Declares the seven colour roles every theme palette supplies, plus a dark and a light palette
 * class. The dark palette adds background and onSurface, and its CLASSIC value is the only
 * ready-made palette here.
 */
package org.calteno.yamibo.novel.util

import androidx.compose.ui.graphics.Color

/**
 * A palette that replaces the default colours of the app's bars and panels.
 */
interface ThemeColors {
    val statusBar: Color
    val primary: Color
    val onPrimary: Color
    val surface: Color
    val surfaceVariant: Color
    val outline: Color
    val onSurfaceVariant: Color
}

/**
 * Adds background and onSurface to the shared roles; the light palette has neither.
 */
class DarkThemeColors(
    override val statusBar: Color,
    override val primary: Color,
    override val onPrimary: Color,
    override val surface: Color,
    override val surfaceVariant: Color,
    override val outline: Color,
    override val onSurfaceVariant: Color,
    val background: Color,
    val onSurface: Color,
) : ThemeColors {
    /**
     * CLASSIC is built once with the companion object, and every use shares that single instance.
     */
    companion object {
        /** The classic black-blue night palette, matching the forum's dark CSS. */
        val CLASSIC = DarkThemeColors(
            statusBar = Color(0xFF121B27),
            primary = Color(0xFF4EA1FF),
            onPrimary = Color(0xFFEDF4FB),
            surface = Color(0xFF182332),
            surfaceVariant = Color(0xFF1F2C3D),
            outline = Color(0xFF3C5677),
            onSurfaceVariant = Color(0xFFACBED1),
            background = Color(0xFF0D141D),
            onSurface = Color(0xFFC7D8EA),
        )
    }
}

/**
 * Holds only the seven shared roles; no ready-made instance of it is declared here.
 */
class LightThemeColors(
    override val statusBar: Color,
    override val primary: Color,
    override val onPrimary: Color,
    override val surface: Color,
    override val surfaceVariant: Color,
    override val outline: Color,
    override val onSurfaceVariant: Color,
) : ThemeColors
