/*
 * Wraps an engine candidate as a sink entry with a short debug string.
 */
package app.engine.session

internal data class EngineCandidate(val candidate: Candidate) : CandidateSink {
    override fun toString(): String = "Engine(candidate=$candidate)"
}
