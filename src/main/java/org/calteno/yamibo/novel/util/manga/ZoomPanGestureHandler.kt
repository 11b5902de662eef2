package org.calteno.yamibo.novel.util.manga

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.splineBasedDecay
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Zoom and pan of the vertical strip (see [verticalMangaZoomGesture]): the scale and offsets to
 * draw it with, kept within the zoomed [size].
 */
class ZoomPanGestureHandler {
    val scale = Animatable(1f)
    val offsetX = Animatable(0f)
    val offsetY = Animatable(0f)

    /** Size of the zoomed content, from its layout. */
    var size: IntSize = IntSize.Zero

    fun isZoomed(): Boolean = scale.value > 1.01f

    private fun maxOffsetX(): Float = size.width * (scale.value - 1f) / 2f

    fun maxOffsetY(): Float = size.height * (scale.value - 1f) / 2f

    suspend fun handlePinchZoom(zoom: Float, pan: Offset) {
        scale.snapTo((scale.value * zoom).coerceIn(MIN_SCALE, MAX_SCALE))
        offsetX.snapTo((offsetX.value + pan.x).coerceIn(-maxOffsetX(), maxOffsetX()))
        offsetY.snapTo((offsetY.value + pan.y).coerceIn(-maxOffsetY(), maxOffsetY()))
    }

    suspend fun handlePanX(dx: Float) {
        offsetX.snapTo((offsetX.value + dx).coerceIn(-maxOffsetX(), maxOffsetX()))
    }

    suspend fun flingX(velocityX: Float, density: Density) {
        offsetX.updateBounds(-maxOffsetX(), maxOffsetX())
        offsetX.animateDecay(velocityX, splineBasedDecay(density))
        offsetX.updateBounds(null, null)
    }

    /** A pinch that ends close to the normal size goes back to it. */
    suspend fun maybeResetIfNoZoom() {
        if (scale.value < 1.1f) reset()
    }

    /** Zooms in twice around [focal], or back out when zoomed. */
    suspend fun doubleTapToggle(focal: Offset) {
        if (isZoomed()) return reset()
        val target = 2f
        val center = Offset(size.width / 2f, size.height / 2f)
        val maxX = size.width * (target - 1f) / 2f
        val maxY = size.height * (target - 1f) / 2f
        coroutineScope {
            launch { scale.animateTo(target) }
            launch { offsetX.animateTo(((center.x - focal.x) * (target - 1f)).coerceIn(-maxX, maxX)) }
            launch { offsetY.animateTo(((center.y - focal.y) * (target - 1f)).coerceIn(-maxY, maxY)) }
        }
    }

    private suspend fun reset() {
        coroutineScope {
            launch { scale.animateTo(1f) }
            launch { offsetX.animateTo(0f) }
            launch { offsetY.animateTo(0f) }
        }
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
    }
}
