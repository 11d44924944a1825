/*
 * Orders values of the form mantissa × 2^exponent2. Zero sorts lowest, then the larger exponent
 * wins before mantissas are compared, so (0.5, 3) ranks above (0.9, 2).
 */
package app.engine.session

/** Native arbitrary-precision prediction value boundary. */
data class PredictionBound(val mantissa: Double, val exponent2: Long) : Comparable<PredictionBound> {
    override fun compareTo(other: PredictionBound): Int = when {
        mantissa == 0.0 && other.mantissa == 0.0 -> 0
        mantissa == 0.0 -> -1
        other.mantissa == 0.0 -> 1
        exponent2 != other.exponent2 -> exponent2.compareTo(other.exponent2)
        else -> mantissa.compareTo(other.mantissa)
    }
}
