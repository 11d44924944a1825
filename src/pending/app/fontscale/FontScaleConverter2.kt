/*
 * Converts between SP and DP by interpolating over two paired lookup tables, with DP to SP using
 * the same tables in swapped roles. Equality and hashing go by array contents, so converters built
 * from equal tables compare equal.
 */
package app.fontscale

import app.ui.Checks

/**
 * [FontScaleConverter] that maps a set of SP values to a set of DP values and back.
 */
class FontScaleConverter2(
    private val fromSpValues: FloatArray,
    private val toDpValues: FloatArray,
) : FontScaleConverter {
    override fun convertDpToSp(dp: Float): Float {
        return Checks.interpolate(dp, toDpValues, fromSpValues)
    }

    override fun convertSpToDp(sp: Float): Float {
        return Checks.interpolate(sp, fromSpValues, toDpValues)
    }

    init {
        // Mismatched or empty tables throw IllegalArgumentException at construction, so
        // interpolation always has at least one pair to work with.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) { "Array lengths must match and be nonzero" }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FontScaleConverter2) return false
        val converter = other
        return (
            (converter.fromSpValues contentEquals fromSpValues) &&
                (converter.toDpValues contentEquals toDpValues)
            )
    }

    override fun hashCode(): Int {
        // The hash mixes both tables' content hashes, in step with the content-based equals.
        var result = fromSpValues.contentHashCode()
        result = 31 * result + toDpValues.contentHashCode()
        return result
    }

    override fun toString(): String {
        return (
            "FontScaleConverter{" +
                "fromSpValues=" + fromSpValues.contentToString() +
                ", toDpValues=" + toDpValues.contentToString() +
                "}"
            )
    }
}
