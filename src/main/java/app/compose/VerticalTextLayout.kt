package app.compose

/** Lines of vertical text. */
class VerticalTextLayout {
    companion object {
        /** A word with the spaces after it, or a run of spaces: the pieces a line is wrapped at. */
        val tokenRegex = Regex("\\S+\\s*|\\s+")
    }
}
