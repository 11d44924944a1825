package app.accessibility2

import app.engine.session.Candidate

/** What the expanded candidate panel asks of the keyboard (implemented by ime.session.KeyboardActions). */
interface CandidateViewListener {
    /** Backspace on the panel; [isRepeat] is true for the repeats after the first. */
    fun onBackspace(isRepeat: Boolean)

    /** A candidate tapped: it is committed. */
    fun selectCandidate(candidate: Candidate)

    /** A candidate held down: the card offering to unlearn it. */
    fun onCandidateHeld(candidate: Candidate)
}
