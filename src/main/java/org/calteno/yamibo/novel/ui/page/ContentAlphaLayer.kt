/*
 * Copies the float state's current value into a graphics layer's alpha each time the layer block
 * runs.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ContentAlphaLayer(
    private val contentAlpha: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = contentAlpha.value // 在 layer 阶段读取 alpha
    }
}
