package app.ui3

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerBlock(
    val enabled: Boolean,
    val alpha: Float,
    val my: MutableState<*>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val graphicsLayerScope = p1 as GraphicsLayerScope
        // When enabled, my.value (which must be a Number) replaces alpha and the shadow elevation gets 12. Otherwise
        // alpha and 0 are used.
        graphicsLayerScope.alpha = if (enabled) (my.value as Number).toFloat() else alpha
        graphicsLayerScope.shadowElevation = if (enabled) 12.0f else 0.0f
        return Unit
    }
}
