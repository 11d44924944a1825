package app.compose.ui

import ai.panel.VoiceEditorSnapshot
import android.view.inputmethod.InputConnection
import ime.session2.EditorSessionKey

/**
 * The voice text the keyboard keeps as composing text in one field ([key] on [connection]):
 * recognised text while dictating, or the recognised source text that a translation replaces.
 * [surrounding] is where the cursor stood when recording began.
 */
class FingerLine(val key: EditorSessionKey, val connection: InputConnection, val surrounding: VoiceEditorSnapshot?) {
    /** The composing text written so far. */
    var text: CharSequence = ""

    /** Where the composing text starts in the field, once written. */
    private var start: Int? = null

    fun startOffset(): Int? = start

    /** True while the text stands in the field as composing text. */
    fun isActive(): Boolean = start != null && text.isNotEmpty()

    /** The text now composing from [offset]. */
    fun update(offset: Int, value: CharSequence) {
        start = offset
        text = value
    }

    /** The text is no longer composing (committed or dropped). */
    fun clear() {
        start = null
    }

    /**
     * This line when the field [key] still has the text right before the cursor ([current] read
     * with the text's length), else null: the text was changed or moved away.
     */
    fun replaceIfMatches(key: EditorSessionKey, current: VoiceEditorSnapshot?): FingerLine? =
        if (key == this.key && current != null && current.before == text.toString()) this else null
}
