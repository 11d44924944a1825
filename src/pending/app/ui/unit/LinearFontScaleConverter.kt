/*
 * Scales linearly: with fontScale 2, 10 sp gives 20 dp and 20 dp gives 10 sp. A zero fontScale
 * makes convertDpToSp return infinity or NaN.
 */
package app.ui.unit

import app.fontscale.FontScaleConverter

data class LinearFontScaleConverter(private val fontScale: Float) : FontScaleConverter {
    override fun convertDpToSp(dp: Float): Float = dp / fontScale
    override fun convertSpToDp(sp: Float): Float = sp * fontScale
}
