package ime.bar

import app.engine.session.Candidate

/** Scroll offset to draw at, and the candidate count a paged list should grow to (null: none). */
class ScrollResult(val offset: Float, val index: Int?)

/** Extent of one candidate in a paged list, in content coordinates. */
class CandidateSpan(val candidate: Candidate, val start: Float, val end: Float)

/** A position inside [candidate]'s span, as a fraction of its width, kept across relayouts. */
internal class ScrollAnchor(val candidate: Candidate, val fraction: Float)

/** When each shown candidate arrived, for its fade-in; Long.MIN_VALUE means drawn at once. */
internal class AnimationState {
    val arrivalTimes = ArrayList<Long>()
}

/** The text a candidate shows: its display form when it has one, otherwise the word. */
fun Candidate.resolveDisplayName(): String = display ?: word
