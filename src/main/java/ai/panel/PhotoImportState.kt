package ai.panel

import app.ai.AiResult
import ime.session.EditSession
import ime.session2.EditorSessionKey
import kotlinx.coroutines.channels.Channel

/**
 * A photo import for the field [fieldInfo], whose text was [snapshot] when it began: its status
 * line, whether it is still running, and the OCR result of each image as it comes.
 */
class PhotoImportState(val fieldInfo: EditorSessionKey, val snapshot: EditSession?) {
    var statusText = ""
    var inProgress = false
    val results = Channel<AiResult>(Channel.UNLIMITED)
}
