package app.engine.session

/**
 * Covers code-point offsets from start, inclusive, to end, exclusive, of the composition keys.
 */
internal data class Span(
    val start: Int,
    val end: Int,
    val kind: ChineseKind,
    val text: String,
)
