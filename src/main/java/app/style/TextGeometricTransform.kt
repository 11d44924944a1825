package app.style

data class TextGeometricTransform(val scaleX: Float, val skewX: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        return scaleX == other.scaleX && skewX == other.skewX
    }

    companion object {
        /**
         * Scales by 1 and skews by 0, leaving text unchanged.
         */
        val IDENTITY = TextGeometricTransform(1.0f, 0.0f)
    }
}
