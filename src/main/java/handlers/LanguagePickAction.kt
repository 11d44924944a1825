package handlers

import ai.panel.AiPanelView
import app.ime.Language
import ime.session.KeyboardActions

/**
 * A choice of the AI panel's language picker (kind 14): the chosen language is stored as the
 * recognition language and the panel is drawn again.
 */
class LanguagePickAction(
    val session: KeyboardActions,
    val language: Language,
    val panel: AiPanelView,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        session.service.graph.settings.prefs.edit().putString("ocr_language", language.code).apply()
        panel.rebuildContent()
    }
}
