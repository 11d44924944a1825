/*
 * Geometry and word-wrapping helpers, where words are split on runs of space, tab, CR or LF.
 * wrapText splits the text into paragraphs at newlines and wraps each one greedily using the
 * caller's measure function.
 */
package app.ime

object TextLayoutUtils {
    val WHITESPACE_REGEX = Regex("[ \\t\\r\\n]+")

    fun columnCenter(startX: Float, logicalColumn: Int, columnWidth: Float): Float {
        require(logicalColumn >= 0) { "logicalColumn 必须非负" }
        require(columnWidth.isFinite() && columnWidth > 0f) { "columnWidth 必须为有限正数" }
        // For example, startX 10, column 2 and width 20 give 10 + 2.5 × 20 = 60.
        return startX + (logicalColumn + 0.5f) * columnWidth
    }

    fun centerOf(offset: Float, left: Float, right: Float): Float = (left + right) / 2f + offset

    fun wrapText(
        text: String,
        maxWidth: Float,
        measure: (String) -> Float,
    ): List<String> {
        require(maxWidth.isFinite() && maxWidth > 0f)
        val lines = mutableListOf<String>()
        for (paragraph in text.split('\n')) {
            var line = ""
            for (word in splitWords(paragraph)) {
                val candidate = if (line.isEmpty()) word else "$line $word"
                // A line breaks only when it already holds a word, so a single word wider than
                // maxWidth still gets a line of its own.
                if (line.length > 0 && measure(candidate) > maxWidth) {
                    lines.add(line)
                    line = word
                } else {
                    line = candidate
                }
            }
            // Blank paragraphs add no line, so "a\n\nb" yields two lines, and empty input yields a
            // single empty line.
            if (line.length > 0) {
                lines.add(line)
            }
        }
        return lines.takeIf { it.isNotEmpty() } ?: listOf("")
    }

    fun maxWordWidth(text: String, measure: (String) -> Float): Float =
        splitWords(text).maxOfOrNull(measure) ?: 0f

    fun splitWords(text: String) =
        WHITESPACE_REGEX.split(text).filter { it.length > 0 }
}
