/*
 * Carries one Chinese commit request with its trigger and an accepted callback; connection,
 * editor, keys and learning stay reassignable.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import app.engine.session.CommitTrigger

data class ChineseCommitIntent(
    val session: Long, var connection: InputConnection, var editor: PredictionEditor?,
    val layout: Int, var keys: String, val mode: FilterMode, val terminal: CommitTrigger,
    var learning: LearningSnapshot, val accepted: () -> Unit)
