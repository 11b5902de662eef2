/*
 * Rotates a graphics layer about its centre, reading the angle from a State inside the layer block
 * rather than being handed a fixed number.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

internal class ArrowRotationLayer(
    private val arrowRotation: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.transformOrigin = TransformOrigin(0.5f, 0.5f)
        // Reading the State here picks up each new angle whenever the layer block runs.
        graphicsLayer.rotationZ = arrowRotation.value
    }
}
