/*
 * A Density whose sp conversions go through a FontScaleConverter rather than a plain fontScale
 * factor.
 */
package app.ui.unit

import app.compose.ui.packTextUnit
import app.fontscale.FontScaleConverter

data class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    private val converter: FontScaleConverter,
) : Density {
    /**
     * Fails the check for any unit that is not Sp. The Sp value goes through convertSpToDp, and
     * the result is returned as is.
     */
    override fun toPxFromUnit(unit: Long): Float {
        // 4294967296L is the raw Sp unit type
        check(TextUnitType.isSame(TextUnit.typeOf(unit), 4294967296L)) { "Only Sp can convert to Px" }
        return converter.convertSpToDp(TextUnit.valueOf(unit))
    }

    /**
     * The reverse of toPxFromUnit: the converter's sp result is packed with the same Sp unit type.
     */
    override fun toSp(value: Float): Long {
        return packTextUnit(converter.convertDpToSp(value), 4294967296L)
    }
}
