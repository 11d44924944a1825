/*
 * Holds the editor an edit session started from and its input mode.
 */
package ime.session

import ai.panel.OcrEditorId
import ai.panel.InputMode

data class AiEditSession(
    val origin: OcrEditorId,
    val mode: InputMode,
)
