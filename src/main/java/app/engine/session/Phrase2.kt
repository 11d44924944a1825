/*
 * Holds a phrase candidate with its id, its text and a consumed count.
 */
package app.engine.session

internal data class Phrase2(val id: String, val text: String, val consumed: Int) : CandidateSink {
    override fun toString(): String = "Phrase(id=$id, text=$text, consumed=$consumed)"
}
