package ime.session

import ai.panel.InputMode
import ai.panel.OcrEditorId
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The AI panel opened on [editor] in [mode]. It stays while the keyboard hides and comes back on
 * the same editor; started on another editor it turns [stale], and its replies are not written.
 */
class AssistSession(val editor: OcrEditorId, val mode: InputMode) {
    var stale = false

    /** The AI edit layer (field and mode) the panel works in; cleared when the keyboard hides. */
    val state = MutableStateFlow<AiEditSession?>(AiEditSession(editor, mode))
}
