/*
 * Holds an end-exclusive index range plus the vertical span it occupies.
 */
package app.accessibility2

data class Row(val first: Int, val endExclusive: Int, val top: Float, val bottom: Float)
