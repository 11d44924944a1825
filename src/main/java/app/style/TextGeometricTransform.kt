package app.style

data class TextGeometricTransform(val scaleX: Float, val skewX: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        return scaleX == other.scaleX && skewX == other.skewX
    }

    // Adding 0f turns -0f into 0f, so values that compare equal hash alike.
    override fun hashCode(): Int = 31 * (scaleX + 0f).hashCode() + (skewX + 0f).hashCode()

    companion object {
        /**
         * Scales by 1 and skews by 0, leaving text unchanged.
         */
        val IDENTITY = TextGeometricTransform(1.0f, 0.0f)
    }
}
