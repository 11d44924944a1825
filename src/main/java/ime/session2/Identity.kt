/*
 * Value key of a prediction request, with two comparisons looser than data-class equality.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import app.engine.session.ChinesePredictionHost

/** 操作引用的预测对象。 */
data class Identity(
    val connection: InputConnection,
    val revision: Long,
    val host: ChinesePredictionHost,
    val after: String?,
    val absoluteCursor: Long?,
    val autoSpaceMixed: Boolean,
) {
    /**
     * Matches the spot only: connection by reference, the rest by equals; revision and
     * autoSpaceMixed are ignored, so a newer revision still matches.
     */
    fun isSameContext(other: Identity): Boolean =
        connection === other.connection && host == other.host &&
                after == other.after && absoluteCursor == other.absoluteCursor

    /**
     * Adds revision and autoSpaceMixed, yet still compares connection by reference rather than
     * equals.
     */
    fun isSameRevisionContext(other: Identity): Boolean =
        isSameContext(other) && revision == other.revision && autoSpaceMixed == other.autoSpaceMixed

    override fun toString(): String =
        "ChinesePredictionIdentity(connection=$connection, revision=$revision, host=$host, after=$after" +
                ", absoluteCursor=$absoluteCursor, autoSpaceMixed=$autoSpaceMixed)"
}
