/*
 * Runs one action for a phrase offered in the emoji popup, chosen by mode. Mode 0 plays the key
 * sound, saves the phrase through imeCore.addPhrase, rebuilds the panel and briefly shows a note
 * over the candidate area. Any other mode hands the phrase to the controller's phrase view.
 * Nothing happens when the popup has no listener.
 */
package app.accessibility2

import android.widget.LinearLayout
import cn.alsano.ime.R
import ime.session.ImeController

class PhraseActionTask(
    private val panel: EmojiPopupView,
    private val phrase: String,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val listener = panel.listener ?: return
        when (mode) {
            0 -> {
                val controller = listener as ImeController
                controller.playKeySound()
                // A null result picks the already-exists note below.
                val added = controller.graph.imeCore.addPhrase(phrase, "")
                controller.rebuildPanelPreservingState()
                // The phrase is already saved at this point; a missing view only skips the note.
                val candidates = controller.candidateRoot ?: return
                val host = controller.panelHost ?: return
                val phrasePanel = host.phrasePanel ?: return
                val message = controller.getLocalizedString(if (added != null) R.string.phrase_saved_toast else R.string.phrase_exists_toast)
                val layout = LinearLayout(phrasePanel.context).apply { orientation = LinearLayout.VERTICAL }
                layout.addView(phrasePanel.createTextView(message).apply {
                    setPadding(phrasePanel.dpToPx(12f), phrasePanel.dpToPx(8f), phrasePanel.dpToPx(12f), phrasePanel.dpToPx(8f))
                })
                phrasePanel.showPopup(candidates, layout)
                // The note closes itself after 1.4 s.
                phrasePanel.postDelayed({ phrasePanel.popup?.dismiss() }, 1400)
            }
            else -> (listener as ImeController).showPhrases(phrase)
        }
    }
}
