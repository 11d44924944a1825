package app.offline

import app.ai.AccessGate

/**
 * Why local AI is locked: a [label] for the user, its [counter] (the error code) and the step the
 * user must take first, if any.
 */
open class BlockReason(val label: String, val counter: Int) {
    open val accountType: AccessGate? get() = null
}
