package ime.bar

import app.engine.session.Candidate
import cn.alsano.ime.keyboard.model.KeySpec
import ime.session.EditAction
import ime.session2.CandidateQueryIdentity

/** What the key area and the candidate bar report to the keyboard's controller. */
interface KeyboardListener {
    fun sendKey(key: KeySpec)

    /** A key sends [text] instead of its own (a long-press alternate); null sends the key's own. */
    fun handleKeyInput(key: KeySpec, text: String?)

    /** [first] is true on the first auto-repeat of a held key. */
    fun handleBackspace(key: KeySpec, first: Boolean)

    fun moveCursor(steps: Int)

    fun onSpaceLongPressEnd()

    fun onSyllableSelected(item: String, active: Boolean)

    fun onToolbarAction(action: EditAction)

    fun flushSession(keepComposing: Boolean)

    fun playKeySound()

    fun showImePicker()

    fun selectCandidate(candidate: Candidate, identity: CandidateQueryIdentity?)

    fun commitCandidate(candidate: Candidate, identity: CandidateQueryIdentity?)
}
