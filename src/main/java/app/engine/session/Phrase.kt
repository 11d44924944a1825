/*
 * Candidate origin identified only by a string id.
 */
package app.engine.session

data class Phrase(val id: String) : CandidateOrigin
