/*
 * Keyboard mode holding a candidate, the mode to return to, and an optional query identity and
 * flag.
 */
package ime.session

import app.engine.session.Candidate
import ime.session2.CandidateQueryIdentity

data class UnlearnConfirm(
    val candidate: Candidate,
    val returnTo: KeyboardMode,
    val queryIdentity: CandidateQueryIdentity?,
    val charactersOnly: Boolean?,
) : KeyboardMode
