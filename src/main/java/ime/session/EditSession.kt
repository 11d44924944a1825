/*
 * Holds a selection's start and end offsets, its selected text and the text around it.
 */
package ime.session

data class EditSession(val start: Int, val end: Int, val selected: String, val before: String, val after: String) {
    override fun toString(): String =
        "TranslationSnapshot(start=$start, end=$end, selected=$selected, before=$before, after=$after)"
}
