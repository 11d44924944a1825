/*
 * Runs a delayed check for a captured input connection and field key, or dispatches a commit for
 * them, depending on kind. For kind 0 it acts only if the service still has the same connection
 * and an equal field key. It then either dismisses the active mode or resets pending input and
 * refreshes the connection.
 */
package ime.session

import android.view.inputmethod.InputConnection
import ime.session2.EditorKey

internal class ConnectionCheckTask(
    private val owner: ImeController,
    private val connection: InputConnection,
    private val editorInfoKey: EditorKey,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Identity comparison: the task does nothing if the connection has been replaced
                // since it was scheduled.
                if (owner.inputMethodService.getCurrentInputConnection() !== connection) {
                    return
                }
                val info = owner.inputMethodService.getCurrentInputEditorInfo() ?: return
                if (ImeController.createFieldInfo(info) != editorInfoKey) {
                    return
                }
                if (owner.mode != null) {
                    owner.dismissCurrentMode()
                } else {
                    // With no active mode, the connection is refreshed only after the pending
                    // input reset finishes.
                    owner.session.resetPendingInput {
                        owner.refreshInputConnection()
                    }
                }
            }
            1 -> owner.dispatchCommit(connection, editorInfoKey)
            else -> owner.dispatchCommit(connection, editorInfoKey)
        }
    }
}
