/*
 * Holds a function entry's id and display text as a candidate.
 */
package app.engine.session

internal data class FunctionEntry(val id: String, val text: String) : CandidateSink {
    override fun toString(): String = "Function(id=$id, text=$text)"
}
