package app.offline

import app.ai.AccessGate

/**
 * Why local AI is locked: a [label] for the user, its [counter] (the error code) and the step the
 * user must take first, if any.
 */
open class BlockReason(val label: String, val counter: Int) {
    /** Sign-in for the signed-out and account-changed reasons, membership for an expired licence. */
    open val accountType: AccessGate?
        get() = when {
            this == SignedOutError.INSTANCE || this == AccountChangedError.INSTANCE -> AccessGate.LOGIN
            this is ExpiredError && source == IconView.LICENSE -> AccessGate.MEMBERSHIP
            else -> null
        }
}
