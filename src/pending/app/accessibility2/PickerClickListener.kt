package app.accessibility2

import android.view.View

class PickerClickListener(private val owner: EmojiPanel, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Does nothing when there is no state.
            0 -> owner.state?.service?.cycleMode()
            else -> {
                val state = owner.state ?: return
                val svc = state.service
                // Only when a mode is set: the session is ended, tracked composition cleared, and
                // input restarted in that order, then the input state is refreshed.
                if (svc.mode != null) {
                    svc.session.finishInput()
                    svc.compositionTracker.clear()
                    svc.session.startInput(svc.language, svc.activeCandidates, null)
                    svc.updateInputState()
                }
            }
        }
    }
}
