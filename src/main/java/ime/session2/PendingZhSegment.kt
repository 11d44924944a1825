package ime.session2

import app.engine.session.SelectionFreeToken

/** One pending Chinese segment of a commit. */
data class PendingZhSegment(
    val word: String, val selection: SelectionFreeToken?, val tokens: List<String>?,
    val consumedKeys: String, var tailEdited: Boolean = false)
