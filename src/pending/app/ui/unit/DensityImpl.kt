/*
 * A Density holding only a density and a font scale, compared by value.
 */
package app.ui.unit

data class DensityImpl(
    override val density: Float,
    override val fontScale: Float,
) : Density
