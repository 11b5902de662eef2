/*
 * One measured line: text, drawing origin and em letter spacing.
 */
package org.calteno.yamibo.novel.ui.widget.reader

class LineRenderInfo(
    @JvmField val text: String,
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val letterSpacing: Float
)
