/*
 * Runs one controller operation chosen by the integer kind fixed at construction, so each instance
 * serves as a parameterless callback. Side-effect branches return Unit, and the others return a
 * value such as a flag, a model name, a new connection or clipboard text. Any kind outside 0–12
 * returns the candidate root's reserved height and throws if that root is null. Kind 9 wires its
 * connection back to kind 11 here and to ControllerCallback kind 3.
 */
package ime.session

import D2.w_2
import android.view.View
import ai.panel.RecognizerState
import app.bridge.AppUiHelpers
import ime.session2.EditorInputConnection

class ControllerAction(
    private val controller: ImeController,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            controller.cycleMode()
            Unit
        }
        1 -> controller.dictLoaded && controller.activeDict != null
        2 -> controller.activeDict?.modelName
        3 -> {
            controller.updateClipboardPanel()
            Unit
        }
        4 -> {
            controller.cachedState = w_2.d
            Unit
        }
        5 -> {
            controller.mode?.let {
                // Runs only when a mode is set and the active animator writes through the emoji
                // search connection; it re-sends the tracked selection and composing range with
                // hadPriorSelection false.
                if (controller.activeAnimator?.inputConnection == controller.emojiSearchConnection.value) {
                    val buffer = controller.compositionTracker
                    controller.onSelectionChanged(
                        hadPriorSelection = false,
                        start = buffer.selectionStart,
                        end = buffer.selectionEnd,
                        composingStart = buffer.composingStart,
                        composingEnd = buffer.composingEnd,
                    )
                }
            }
            // Only SEARCH mode refreshes the panel's suggestions, and input state is then
            // recomputed for any non-null mode.
            when (controller.mode) {
                Mode.TEXT -> Unit
                Mode.SEARCH -> controller.candidatePanelHolder?.updateSuggestions()
                null -> Unit
            }
            if (controller.mode != null) controller.updateInputState()
            Unit
        }
        6 -> {
            controller.finishSession(reopenLatin = true)
            Unit
        }
        7 -> {
            val voice = controller.voiceFlow
            // Because && short-circuits, the restart flag is read and reset only while the
            // recognizer is idle. Once read, it stays cleared even if a later condition fails and
            // the else branch runs.
            when {
                // a restart request is consumed whenever the recognizer is idle
                !voice.isBusy() &&
                    voice.restartRequested.also { voice.restartRequested = false } &&
                    !voice.dictateAfterFinish &&
                    controller.activeMode == HiddenSurface -> {
                    // The recognizer is idle, a restart was requested, dictate-after-finish is off
                    // and the surface is hidden, so the Latin surface returns instead of the popup
                    // updating.
                    controller.showLatinSurface()
                    Unit
                }
                else -> {
                    if (controller.activeMode == HiddenSurface) {
                        controller.voiceToolbar?.refresh()
                    }
                    controller.candidateProvider?.let { voicePopup ->
                        val context = controller.uiContext
                        val sourceLang = voice.sourceLang
                            .ifEmpty(controller::getLanguageCode)
                        val languageLabel = AppUiHelpers.getLanguageLabel(
                            context,
                            sourceLang,
                            controller.graph.settings.tibetanDialect,
                        )
                        val transientNotice = voice.notice
                        // Busy dictation shows a status line picked by the recognizer state and
                        // cancels any pending hide so the popup stays up. Only LISTENING animates.
                        if (voice.dictateAfterFinish && voice.isBusy()) {
                            voicePopup.target = null
                            voicePopup.removeCallbacks(voicePopup.hideRunnable)
                            // status string resource, chosen by the recognizer state's position
                            val stateText = when (voice.state.ordinal) {
                                1 -> 2131428267
                                2 -> 2131427446
                                5 -> 2131427448
                                else -> 2131428263
                            }
                            voicePopup.setTexts(
                                voicePopup.context.getString(stateText),
                                languageLabel,
                                animated = voice.state == RecognizerState.LISTENING,
                            )
                            voicePopup.show()
                        } else if (voice.dictateAfterFinish && transientNotice != null) {
                            // Each notice is shown once: target remembers it, so repeated calls
                            // with the same notice neither re-show the popup nor restart its
                            // timer.
                            if (voicePopup.target != transientNotice) {
                                voicePopup.target = transientNotice
                                val message = transientNotice.message
                                voicePopup.setTexts(message, languageLabel, animated = false)
                                voicePopup.show()
                                voicePopup.removeCallbacks(voicePopup.hideRunnable)
                                // The notice hides itself 2,500 ms after display and is announced
                                // to accessibility through the parent view when the parent is a
                                // View.
                                voicePopup.postDelayed(voicePopup.hideRunnable, 2_500)
                                (voicePopup.parent as? View ?: voicePopup)
                                    .announceForAccessibility(message)
                            }
                        } else {
                            val composing = voice.composingText
                            voicePopup.hide(composing.isBlank())
                        }
                    }
                    val pending = voice.notice
                    // After dictation ends with a notice and the surface is visible, the panel
                    // closes without reopening Latin. This happens on a pending commit, a
                    // recovery, or code 401 or 402.
                    if (
                        voice.dictateAfterFinish &&
                        !voice.isBusy() &&
                        pending != null &&
                        controller.activeMode != HiddenSurface &&
                        (
                            voice.hasPendingCommit() ||
                                pending.recovery != null ||
                                pending.code == 401 ||
                                pending.code == 402
                            )
                    ) {
                        controller.dismissPanel(reopenLatin = false)
                    }
                    Unit
                }
            }
        }
        8 -> controller.refreshEditorInfo()
        // Builds a fresh connection: clipboard reads go through kind 11 here, and external commits
        // go through ControllerCallback kind 3, which copies text to the system clipboard.
        9 -> EditorInputConnection(
            buffer = controller.compositionTracker,
            clipboardText = ControllerAction(controller, 11),
            externalCommit = ControllerCallback(controller, 3),
        )
        10 -> controller.applyPendingEditor()
        11 -> controller.clipboardStore.readClipboardText()
        12 -> {
            controller.candidatePanelHolder?.let { panel ->
                panel.state?.let { state ->
                    if (!state.controller.compositionTracker.currentText().isBlank()) {
                        panel.updateSuggestions()
                        panel.suggestions.firstOrNull()?.let(state::applySuggestion)
                    }
                }
            }
            Unit
        }
        else -> checkNotNull(controller.candidateRoot).typingReservedHeight
    }
}
