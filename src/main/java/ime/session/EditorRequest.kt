package ime.session

import ai.panel.OcrEditorId

/** A screen opened from the keyboard for [editorId], answering the media request [token]. */
class EditorRequest(val editorId: OcrEditorId, val token: String)
