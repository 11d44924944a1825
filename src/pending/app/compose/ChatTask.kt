package app.compose

/**
 * Content of a constraints box: shows all items in a single row when they fit the available
 * width, otherwise in a grid with as many columns as fit.
 */
class ChatTask(
    val items: List<Any?>,
    val fontScale: Float,
    val currentValue: Any?,
    val onValueChange: (Any?) -> Unit,
    val parentChanged: Int
) : (r.s_2, K.p_2, Int) -> Unit {
    override fun invoke(scope: r.s_2, composer: K.p_2, changed: Int) {
        val dirty = if ((changed and 6) == 0) {
            changed or (if (composer.f(scope)) 4 else 2)
        } else {
            changed
        }
        if ((dirty and 0x13) == 18 && composer.x()) {
            composer.L()
        } else {
            val size = items.size
            // Width left after the border plus 3 on each side. Only the single-row test uses this
            // narrowed width; the grid column count uses the full width.
            val available = scope.a() - (Dimensions.borderWidth + 3.0f) * 2
            val fittingCount = SharedComposables.fittingCount(available, fontScale, 12.0f, 3.0f, size)
            val total = items.size
            if (fittingCount == total) {
                composer.Q(-241141160)
                // ((parentChanged shr 3) and 8) shl 3 keeps only bit 6 (64) of parentChanged, in
                // place.
                SharedComposables.ItemRow(
                    items, currentValue, onValueChange, composer, ((parentChanged shr 3) and 8) shl 3
                )
                composer.p(false)
            } else {
                composer.Q(-241030955)
                val gridSize = items.size
                val columnCount = SharedComposables.fittingCount(scope.a(), fontScale, 20.0f, 8.0f, gridSize)
                SharedComposables.ItemGrid(
                    items, currentValue, columnCount, onValueChange, composer, ((parentChanged shr 3) and 8) shl 3
                )
                composer.p(false)
            }
        }
    }
}
