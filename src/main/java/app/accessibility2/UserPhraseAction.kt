/*
 * Applies one action to a saved user phrase from the emoji popup, chosen by mode. Mode 0 opens the
 * phrases screen for it, mode 1 flips its pinned flag, and any other value removes it. Every path
 * plays the key sound, and both edits rebuild the panel afterwards.
 */
package app.accessibility2

import cn.alsano.ime.core.UserPhrase
import ime.session.ImeController

class UserPhraseAction(
    private val panel: EmojiPopupView,
    private val phrase: UserPhrase,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val listener = panel.listener ?: return
        when (mode) {
            0 -> {
                val controller = listener as ImeController
                controller.playKeySound()
                controller.openScreen("phrases", extras = mapOf("phrase_id" to phrase.id))
            }

            1 -> {
                // Flips the pinned value captured when this action was built.
                val next = !phrase.pinned
                val controller = listener as ImeController
                controller.playKeySound()
                controller.graph.imeCore.setPinned(phrase.id, next)
                controller.rebuildPanelPreservingState()
            }

            else -> {
                val controller = listener as ImeController
                controller.playKeySound()
                controller.graph.imeCore.removePhrase(phrase.id)
                controller.rebuildPanelPreservingState()
            }
        }
    }
}
