/*
 * Text before and after the cursor, plus the cursor position.
 */
package ime.session2

data class PredictionEditor(val before: String, val after: String, val cursor: Int)
