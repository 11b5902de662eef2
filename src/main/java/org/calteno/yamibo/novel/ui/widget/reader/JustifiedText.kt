/*
 * Measures and draws one block of reader text on the native canvas, widening letter spacing so
 * lines reach the right edge. Inside drawWithCache each line becomes a LineRenderInfo with its
 * text, origin and spacing, and onDrawBehind replays that list with one remembered Paint. With
 * isVerticalMode the whole text is one line centered vertically. Otherwise it is split on
 * newlines, each non-empty segment is one line, and spare height may be shared between lines.
 */
package org.calteno.yamibo.novel.ui.widget.reader

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.util.reader.ValueUtil

@Composable
fun JustifiedText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    lineHeight: TextUnit = 24.sp,
    letterSpacing: TextUnit = 0.sp,
    color: Color = Color.Black,
    isVerticalMode: Boolean = false,
    typeface: Typeface = Typeface.DEFAULT,
    isParagraphEnd: Boolean = false
) {
    // Kept across recompositions; color, size, typeface and spacing are assigned on each draw.
    val paint = remember {
        Paint().apply {
            isAntiAlias = true
            fontFeatureSettings = "\"palt\""
            isSubpixelText = true
            isLinearText = true
        }
    }

    Box(modifier = modifier) {
        Spacer(Modifier
            .fillMaxSize()
            .drawWithCache {
                val w = size.width
                val h = size.height
                val lhPx = ValueUtil.spToPx(lineHeight)
                val fsPx = ValueUtil.spToPx(fontSize)
                val lsPx = ValueUtil.spToPx(letterSpacing)

                val drawList = mutableListOf<LineRenderInfo>()

                // Paint.letterSpacing is in ems, so pixel spacing is divided by font size; a zero
                // font size gives zero instead of dividing by zero.
                val measureLS =
                    if (fsPx > 0)
                        lsPx / fsPx
                    else
                        0f

                val localMeasurePaint = Paint().apply {
                    isAntiAlias = true
                    textSize = fsPx
                    this.letterSpacing = measureLS
                    this.typeface = typeface
                    fontFeatureSettings = "\"palt\""
                    isSubpixelText = true
                    isLinearText = true
                }

                if (isVerticalMode) {
                    // Baseline sits fsPx / 2.8 below the middle, e.g. 16px text in a 40px box
                    // gives 20 + 5.71 = 25.71.
                    val baselineY = (h / 2f) + (fsPx / 2.8f)
                    var validText = text
                    var xOffset = 0f

                    // Two leading full-width spaces become a fixed indent of two font sizes, so
                    // justification never widens the indent.
                    if (validText.startsWith("　　")) {
                        validText = validText.substring(2)
                        xOffset = fsPx * 2f
                    }

                    // 横排模式：抵达右边框钳位控制
                    val freeSpaceH = w - xOffset - localMeasurePaint.measureText(validText)
                    val threshold = fsPx * 3f
                    val isLongLine = freeSpaceH > threshold
                    var expansionLS = measureLS

                    // Stretches only a line that fits, has at most three font sizes spare, isn't a
                    // paragraph end and has a gap. Example: 20px spare over 11 characters is 2px
                    // per gap, 0.125 em at 16px.
                    if (!isParagraphEnd && !isLongLine && freeSpaceH > 0 && validText.length > 1) {
                        val freeSpacePerGap = freeSpaceH / (validText.length - 1)
                        val expansionEm = if (fsPx > 0) freeSpacePerGap / fsPx else 0f
                        expansionLS = measureLS + expansionEm
                    }

                    drawList.add(
                        LineRenderInfo(
                            validText,
                            xOffset,
                            baselineY,
                            expansionLS
                        )
                    )

                } else {
                    val paragraphs = text.split('\n')
                    val nonEmptyParagraphCount = paragraphs.count { it.isNotEmpty() }
                    val topPadding = fsPx * 0.2f
                    // Height left after a small top padding and one line height per non-empty
                    // segment; segments never wrap.
                    val freeSpace =
                        h - topPadding - (nonEmptyParagraphCount * lhPx)
                    val safeSpace = freeSpace.coerceAtLeast(0f)
                    var extraSpacePerParagraph = 0f

                    if (nonEmptyParagraphCount > 1 && safeSpace < (lhPx * 3f))
                        extraSpacePerParagraph = safeSpace / (nonEmptyParagraphCount - 1)

                    // The first baseline sits one line height below the top.
                    var currentDrawY = lhPx

                    for (pIndex in paragraphs.indices) {
                        // A segment followed by an empty one counts as a paragraph's last line and
                        // keeps base spacing; the final segment never counts.
                        val isLastLineOfPara =
                            (pIndex < paragraphs.lastIndex) && (paragraphs[pIndex + 1].isEmpty())
                        var validText = paragraphs[pIndex];
                        if (validText.isEmpty())
                            continue

                        var xOffset = 0f
                        if (validText.startsWith("　　")) {
                            validText = validText.substring(2)
                            xOffset = fsPx * 2f
                        }

                        val freeSpaceH =
                            w - xOffset - localMeasurePaint.measureText(validText)
                        val threshold = fsPx * 3f
                        val isLongLine = freeSpaceH > threshold

                        var expansionLS =
                            if (!isLastLineOfPara && !isLongLine && freeSpaceH != 0f && validText.length > 1) {
                                val freeSpacePerGap = freeSpaceH / (validText.length - 1)
                                val expansionEm = if (fsPx > 0) freeSpacePerGap / fsPx else 0f
                                measureLS + expansionEm
                            } else
                                measureLS

                        drawList.add(
                            LineRenderInfo(
                                validText,
                                xOffset,
                                currentDrawY,
                                expansionLS
                            )
                        )
                        // Empty segments skip this, so blank lines take no height.
                        currentDrawY += lhPx + extraSpacePerParagraph
                    }
                }

                onDrawBehind {
                    val nativeCanvas = drawContext.canvas.nativeCanvas
                    paint.color = color.toArgb()
                    paint.textSize = fsPx
                    paint.typeface = typeface

                    for (info in drawList) {
                        paint.letterSpacing = info.letterSpacing
                        nativeCanvas.drawText(info.text, info.x, info.y, paint)
                    }
                    // Reset so the remembered Paint doesn't keep the last line's spacing.
                    paint.letterSpacing = 0f
                }
            }) }
}
