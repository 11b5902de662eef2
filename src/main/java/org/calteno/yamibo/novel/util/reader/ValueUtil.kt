/*
 * Converts between sp, dp and px with the system Resources' display metrics, read anew on every
 * call.
 */
package org.calteno.yamibo.novel.util.reader

import android.content.res.Resources
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * sp / dp / px conversions outside composition, with the display's metrics.
 */
object ValueUtil {
    private val metrics get() = Resources.getSystem().displayMetrics

    fun spToPx(sp: TextUnit): Float = sp.value * metrics.scaledDensity

    /**
     * Example: 16 sp with scaledDensity 3.0 and density 2.0 is 48 px, which is 24 dp.
     */
    fun spToDp(sp: TextUnit): Dp = (sp.value * metrics.scaledDensity / metrics.density).dp

    fun dpToPx(dp: Float): Float = dp * metrics.density

    fun pxToSp(px: Float): TextUnit = (px / metrics.scaledDensity).sp
}
