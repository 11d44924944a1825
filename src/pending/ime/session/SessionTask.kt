/*
 * Switches the controller into a target mode, either through setMode or through a full inline
 * reset. The inline path finishes any current session and clears composition and shift state. It
 * then copies the input mode and suggestion flag into the session and rebuilds the keyboard.
 */
package ime.session

internal class SessionTask(
    private val owner: ImeController,
    private val target: SessionAction,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> owner.setMode(target)

            else -> {
                owner.cancelPendingTask()
                // This is checked before the mode is overwritten. The old session is finished
                // without a search only when a mode was active.
                if (owner.mode != null) {
                    owner.finishSession(searchCode = false)
                }
                owner.compositionTracker.reset()
                owner.mode = target
                owner.shiftState.reset()
                owner.session.inputMode = owner.currentInputMode()
                owner.session.inputLanguage = owner.isSuggestionEnabled()
                if (target == SessionAction.TRANSLATE) {
                    owner.candidateSource2?.loadDefaultLanguages()
                }
                owner.resetPendingInput(clearDisplay = true)
                owner.setKeyboardWithDefaults(StandardSurface, false)
                owner.updateInputState()
                owner.refreshKeyboard()
            }
        }
    }
}
