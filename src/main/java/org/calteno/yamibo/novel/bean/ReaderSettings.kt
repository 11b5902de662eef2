package org.calteno.yamibo.novel.bean

/** The reader's stored settings; sizes in pixels as drawn, padding in dp. */
data class ReaderSettings(
    val fontSizePx: Float,
    val lineHeightPx: Float,
    val paddingDp: Float,
    val loadImages: Boolean,
    val isVerticalMode: Boolean,
)
