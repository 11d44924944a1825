package app.accessibility2

import android.view.View
import control.PanelMode

class PickerClickListener(private val owner: EmojiPanel, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Back leaves the search for the emoji picker. Does nothing when there is no
            // controller.
            0 -> owner.actions?.closeEmojiSearch(true)
            else -> {
                val svc = owner.actions ?: return
                // Only while the search is open: the session is ended, the query cleared, and
                // input restarted in that order, then the input state is refreshed.
                if (svc.activePanel == PanelMode.EMOJI_SEARCH) {
                    svc.session.reset()
                    svc.compositionTracker.clear()
                    svc.session.startInput(svc.currentLanguage, svc.activeEngine, null)
                    svc.updateInputState()
                }
            }
        }
    }
}
