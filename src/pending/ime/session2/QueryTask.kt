package ime.session2

import app.engine.session.SessionEngine
import kotlinx.coroutines.channels.Channel

class QueryTask(

    val sessionId: Long,

    val revision: Long,

    val engine: SessionEngine,

    val prediction: Identity?,

    val layout: Int,

    val fuzzyMask: Int,

    val traditional: Boolean,

) {



    var attempts: Int = 0

    var snapshot: PageState? = null

    var cancelled: Boolean = false

    var failure: Exception? = null

    /**
     * CONFLATED keeps only the newest event; an unread older event is replaced when another is
     * sent.
     */
    val events = Channel<Any>(Channel.CONFLATED)

    val pending = ArrayList<Any>()

}
