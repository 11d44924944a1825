package ime.session

import android.os.SystemClock
import android.view.inputmethod.InputConnection
import ime.session2.EditorSessionKey
import app.ime.Language
import ime.ui.compose.EntryFactory

/**
 * Holds the editor identity from creation; each step re-checks isSameEditor so text never reaches
 * a different editor.
 */
class ComposingEdit(val expandToWord: Boolean, val snapshot: EditSession, val session: ImeController, val range: EditorTarget, val timestamp: Long, val editor: EditorSessionKey, val connection: InputConnection, val owner: kotlin.jvm.internal.x_2) {
    val composingText: String
    val startOffset: Int
    val endOffset: Int
    init {
        val resolve = snapshot.after
        val view = snapshot.before
        val commit = snapshot.selected
        // With no selection and no word expansion, the target spans the surrounding text, e.g.
        // before "ab", after "cd", start=end=5 gives "abcd" at offsets 3 to 7.
        val resolve2 = !expandToWord && commit.isEmpty()
        composingText = if (resolve2) view + resolve else commit
        startOffset = if (resolve2) snapshot.start - view.length else snapshot.start
        endOffset = if (resolve2) snapshot.end + resolve.length else snapshot.end
    }
    fun commitText(text: String, lang: String): Boolean {
        var renderText = text
        val assignedEnd = endOffset
        val beginOffset = startOffset
        if (!session.isSameEditor(range, timestamp, editor, connection)) return false
        val oldReceiver = session.pendingAnimator
        // A running animator is reused only for word expansion.
        val oldAnim = if (oldReceiver != null && expandToWord && oldReceiver.isRunning()) oldReceiver else null
        if (oldAnim != null && !session.isComposingUnchanged(expandToWord, connection, editor)) return false
        session.lastActionTime = SystemClock.uptimeMillis()
        // MVF text is converted through the script mapping before it is committed.
        if (lang == Language.MVF.code) {
            renderText = EntryFactory.convert(session.graph.script.mapping(), text)
        }
        // Captured so the animator is cleared afterwards only if no other compose step ran
        // meanwhile.
        val serial = session.composeSerial
        val savedAnimator = session.activeAnimator
        if (oldAnim != null) session.activeAnimator = oldAnim
        val result: Boolean
        if (expandToWord) {
            // The finally block restores the saved animator even if commitText throws.
            result = try { connection.commitText(renderText, 1) } finally { session.activeAnimator = savedAnimator }
        } else {
            if (!prepareEdit()) return false
            session.batchEditing = true
            // Selection and commit share one batch edit, which the finally block ends on every
            // path.
            connection.beginBatchEdit()
            result = try {
                if (!connection.setSelection(beginOffset, assignedEnd) || !session.isSameEditor(range, timestamp, editor, connection)) {
                    false
                } else {
                    val selection = ImeController.readSelection(connection)
                    val selected = connection.getSelectedText(0)?.toString()
                    val before = connection.getTextBeforeCursor(16384, 0)?.toString()
                    val after = connection.getTextAfterCursor(16384, 0)?.toString()
                    // If the selection cannot be read, it counts as a match.
                    val selectionMatches = selection == null ||
                        (minOf(selection.start, selection.end) == beginOffset && maxOf(selection.start, selection.end) == assignedEnd)
                    val contextMatches = selected == composingText && before != null && after != null &&
                        (if (snapshot.selected.isNotEmpty()) {
                            // When the snapshot had a selection, the surrounding text must match
                            // it exactly.
                            before == snapshot.before && after == snapshot.after
                        } else {
                            // A context read at the 16384-char limit may be cut off, so it is not compared.
                            (snapshot.before.length == 16384 || before.isEmpty()) && (snapshot.after.length == 16384 || after.isEmpty())
                        })
                    session.isSameEditor(range, timestamp, editor, connection) && selectionMatches && contextMatches && connection.commitText(renderText, 1)
                }
            } finally {
                connection.endBatchEdit()
                session.batchEditing = false
                session.activeAnimator = savedAnimator
            }
        }
        if (expandToWord && result && serial == session.composeSerial && session.pendingAnimator === oldReceiver) {
            session.pendingAnimator = null
            session.candidateIndex = null
        }
        return result
    }
    /**
     * Succeeds when the editor is unchanged and either composing is untouched or the resolved
     * state equals the snapshot.
     */
    fun prepareEdit(): Boolean {
        val verifyConn = session.isSameEditor(range, timestamp, editor, connection)
        if (!verifyConn) return false
        if (session.isComposingUnchanged(expandToWord, connection, editor)) {
            return session.isSameEditor(range, timestamp, editor, connection)
        }
        val state = session.resolveEditState(expandToWord, connection, owner, range, timestamp, editor)
        return session.isSameEditor(range, timestamp, editor, connection) && state == snapshot
    }
    fun tryFinishComposing(): Boolean {
        if (!prepareEdit()) return false
        if (session.isComposingUnchanged(expandToWord, connection, editor)) return true
        // The editor is checked again after finishing, since finishComposingText changes it.
        return connection.finishComposingText() && prepareEdit()
    }
}
