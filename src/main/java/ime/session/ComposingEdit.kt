package ime.session

import android.inputmethodservice.InputMethodService
import android.os.SystemClock
import android.view.inputmethod.InputConnection
import ime.session2.EditorSessionKey

/**
 * Holds the editor identity from creation; each step re-checks isSameEditor so text never reaches
 * a different editor. With [expandToWord] (voice) the edit writes over the voice text composing
 * at the cursor; otherwise (the translate bar) it replaces the selection, or the whole text
 * around the cursor when nothing is selected.
 */
class ComposingEdit(val expandToWord: Boolean, val snapshot: EditSession, val session: ImeController, val range: InputMethodService, val timestamp: Long, val editor: EditorSessionKey, val connection: InputConnection) {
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
        val oldReceiver = session.preview
        // A running voice preview is written over only for word expansion.
        val oldAnim = if (oldReceiver != null && expandToWord && oldReceiver.isActive()) oldReceiver else null
        if (oldAnim != null && !session.isComposingUnchanged(expandToWord, connection, editor)) return false
        session.lastActionTime = SystemClock.uptimeMillis()
        // Captured so the preview is cleared afterwards only if no other compose step ran
        // meanwhile.
        val serial = session.composeSerial
        val savedAnimator = session.committedPreview
        // While the keyboard writes over its preview, selection updates are its own.
        if (oldAnim != null) session.committedPreview = oldAnim
        val result: Boolean
        if (expandToWord) {
            // The finally block restores the saved animator even if commitText throws.
            result = try { connection.commitText(renderText, 1) } finally { session.committedPreview = savedAnimator }
        } else {
            if (!prepareEdit()) return false
            session.batchEditDepth++
            // Selection and commit share one batch edit, which the finally block ends on every
            // path.
            connection.beginBatchEdit()
            result = try {
                if (!connection.setSelection(beginOffset, assignedEnd) || !session.isSameEditor(range, timestamp, editor, connection)) {
                    false
                } else {
                    val selection = session.readSelection(connection)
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
                session.batchEditDepth--
                session.committedPreview = savedAnimator
            }
        }
        if (expandToWord && result && serial == session.composeSerial && session.preview === oldReceiver) {
            session.preview = null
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
        val state = session.resolveEditState(expandToWord, connection, range, timestamp, editor)
        return session.isSameEditor(range, timestamp, editor, connection) && state == snapshot
    }
    fun tryFinishComposing(): Boolean {
        if (!prepareEdit()) return false
        if (session.isComposingUnchanged(expandToWord, connection, editor)) return true
        // The editor is checked again after finishing, since finishComposingText changes it.
        return connection.finishComposingText() && prepareEdit()
    }
}
