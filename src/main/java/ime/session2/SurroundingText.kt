package ime.session2

/** Text on both sides of a collapsed cursor at absolute offset [cursor]. */
data class SurroundingText(val before: String, val cursor: Int, val after: String)
