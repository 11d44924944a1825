package ime.session2

import app.engine.session.SessionEngine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

/**
 * One next-word prediction query of the session: its editor context and settings, the number of
 * predictions asked for so far and the pages loaded for it.
 */
internal class QueryTask(

    val sessionId: Long,

    /** The session's input generation when the query started. */
    val revision: Long,

    val engine: SessionEngine,

    val prediction: Identity,

    val layout: Int,

    val fuzzyMask: Int,

    val traditional: Boolean,

) {

    /** How many predictions were asked for; it only grows. */
    var requestedCount: Int = 0

    /** The pages loaded so far. */
    var pageState: PageState? = null

    /** While a page is being loaded. */
    var loading: Boolean = false

    var failure: Exception? = null

    /**
     * Wakes the query's loop when more predictions are asked for. CONFLATED keeps only the newest
     * event; an unread older event is replaced when another is sent.
     */
    val requests = Channel<Unit>(Channel.CONFLATED)

    /** Callers waiting for a page of at least their count; completed with null when the query ends. */
    val waiters = ArrayList<Pair<Int, CompletableDeferred<ExpandedCandidateResult?>>>()

}
