/*
 * Holds a label's type code, its text and its x and y offsets.
 */
package app.accessibility2

class LabelSpec(val type: Int, val text: String, val offsetX: Float, val offsetY: Float)
