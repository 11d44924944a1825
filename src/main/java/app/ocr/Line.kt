/*
 * Holds one text string with its y and x position, compared by value.
 */
package app.ocr

internal data class Line(
    val y: Int,
    val x: Int,
    val text: String,
)
