package app.accessibility2

/** An axis-aligned rectangle. */
data class Bounds(val left: Float, val top: Float, val right: Float, val bottom: Float)
