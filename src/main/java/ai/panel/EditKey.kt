package ai.panel

import ime.session.ComposingEdit
import ime.session.KeyboardActions

/** A translation the bar is ready to start: [edit] holds the source text, taken under [requestId]. */
class EditKey(val bar: TranslateBar, val actions: KeyboardActions, val requestId: Long, val edit: ComposingEdit)
