package app.ui4

/** Vertical alignment with a constant bias. */
internal data class VerticalBias(private val bias: Float) {
    fun align(size: Int, space: Int): Int {
        val centered = (space - size) / 2f
        // Bias -1 gives 0 and bias 1 gives space - size. The result is negative when size exceeds
        // space.
        return Math.round((1 + bias) * centered)
    }

    override fun toString(): String = "Vertical(bias=$bias)"
}
