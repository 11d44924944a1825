package app.ui3

class GraphicsLayerBlock(
    val enabled: Boolean,
    val alpha: Float,
    val my: K.c0_2
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val graphicsLayerScope = p1 as app.config.K_2
        // When enabled, my.value (which must be a Number) replaces alpha and h gets 12. Otherwise
        // alpha and 0 are used.
        graphicsLayerScope.p(if (enabled) (my.value as Number).toFloat() else alpha)
        graphicsLayerScope.h(if (enabled) 12.0f else 0.0f)
        return Unit
    }
}
