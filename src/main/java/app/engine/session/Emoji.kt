/*
 * Wraps one emoji string so it can be passed on as a candidate.
 */
package app.engine.session

internal data class Emoji(val text: String) : CandidateSink
