package ime.session

// The members of KeyboardActions that the keyboard's panels (emoji, edit pad, candidates, key
// repeat, height slider) and the photo import call; the voice, translate and AI members are in
// src/main/java/ime/session/KeyboardActions.kt.

import ai.panel.InputMode
import android.os.SystemClock
import app.accessibility2.ImeActions
import app.accessibility2.ValueListener
import app.compose.ui.PendingRequest
import app.engine.session.Candidate
import app.support.PendingRegistry
import app.support.PendingToken
import app.ui3.ActionLambda
import coroutine.CancelHandle
import coroutine.newCancelHandle
import ime.session2.CandidateSourceType
import java.util.UUID

class KeyboardActions(
    val service: ImeController
) : ImeActions, ValueListener {

    /**
     * Runs the session's delete handling, then updates shift state and the candidate surface.
     *
     * @param isRepeat when false, a key sound is played
     */
    override fun onBackspace(isRepeat: Boolean) {
        // Any voice session is finished before the edit; the key sound plays only for non-word
        // edits.
        service.maybeFinishVoice()

        if (!isRepeat) {
            service.playKeySound()
        }
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before the edit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        service.nestingDepth++
        try {
            service.session.handleDelete()
        } finally {
            // The nested try still decrements nestingDepth if updateInputState or refreshKeyboard
            // throws.
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }

        // An empty session returns to the Latin surface; otherwise candidates are recomputed.
        if (!service.session.hasInput()) {
            service.showLatinSurface()
        } else {
            service.launchCandidateJob()
        }
    }

    override fun commitCandidate(candidate: Candidate) {
        val result = service.findCachedResult() ?: return
        // Identity check: the candidate must be the very object held in the current cached result,
        // so a candidate from an older result is ignored even if it is equal.
        if (!result.candidates.any { it === candidate }) return

        service.maybeFinishVoice()

        service.playKeySound()
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before commit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        // Capture surrounding text before commit; only needed when shift is in once mode
        val textToCommit = candidate.word
        // When shift is not in once mode, or the candidate has no word, preCtx stays null and the
        // post-commit check is skipped.
        val preCtx = if (textToCommit != null && shift.isOnceMode) service.extractSurroundingText() else null

        service.nestingDepth++
        try {
            service.session.commitCandidate(candidate, result)

            // Notify shift if the surrounding text changed
            if (textToCommit != null && preCtx != null) {
                val postCtx = service.extractSurroundingText()
                // If the text after the commit cannot be read, shift is not notified.
                if (postCtx != null && postCtx != preCtx) {
                    shift.onTextChanged(textToCommit)
                }
            }
        } finally {
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }

        if (service.session.hasInput()) {
            service.launchCandidateJob()
        } else {
            service.showLatinSurface()
        }
    }

    override fun onCandidateHeld(candidate: Candidate) {
        val result = service.findCachedResult() ?: return
        if (!result.candidates.any { it === candidate }) return
        // No popup for results from calculation, or for emoji or English candidates.
        if (result.source == CandidateSourceType.CALCULATE || result.containsEmoji(candidate) || result.containsEnglish(candidate)) return
        service.showPopup(candidate, result.query)
    }

    override fun commitEmoji(emoji: String) {
        service.maybeFinishVoice()

        service.playKeySound()
        service.lastActionTime = SystemClock.uptimeMillis()

        // Invalidate stale generation before commit
        val shift = service.shiftState
        shift.generation = null
        val shiftBefore = shift.isEnabled

        // Capture surrounding text before commit; only needed when shift is in once mode
        val preCtx = if (shift.isOnceMode) service.extractSurroundingText() else null

        service.nestingDepth++
        try {
            val connection = service.imeService.currentInputConnection
            // The emoji is added to recents only when commitText reports success; without a
            // connection nothing is committed, but the shift refresh still runs.
            if (connection != null && connection.commitText(emoji, 1)) {
                service.panelHost?.emojiPanel?.recents?.addRecent(emoji)
            }

            // Notify shift if the surrounding text changed
            if (preCtx != null) {
                val postCtx = service.extractSurroundingText()
                if (postCtx != null && postCtx != preCtx) {
                    shift.onTextChanged(emoji)
                }
            }
        } finally {
            try {
                // Refresh only if shift changed during the edit but not during updateInputState
                val shiftAfter = shift.isEnabled
                service.updateInputState()
                if (shiftAfter == shift.isEnabled) {
                    if (shiftBefore != shift.isEnabled) {
                        service.refreshKeyboard()
                    }
                }
            } finally {
                service.nestingDepth--
            }
        }
    }

    override fun setRowBaseDp(dp: Int) {
        service.previewRowDp = null
        // This must be compared before saving, otherwise it would always read as unchanged. The
        // keyboard is refreshed here only when the saved value is the same as before.
        val baseChanged = service.graph.settings.keyboardRowBaseDp != dp
        service.graph.settings.saveKeyboardRowBaseDp(dp)
        if (!baseChanged) {
            service.refreshKeyboard()
        }
    }

    override fun sendAction(route: String) {
        val request = service.currentRequest
        // The pending-request path runs only with a current request, in photo mode, for the
        // "account" or "member" routes; every other case just opens the route.
        if (request != null && service.activeMode == ModePanel(InputMode.PHOTO) && route in listOf("account", "member")) {
            val text = service.graph.packStore.currentKey()

            val local = ActionLambda(service, request, text, 13)

            val stand = newCancelHandle()
            // One random token is shared by the registry entry, commitBuffer and openScreen, which
            // lets the opened screen be matched to this request.
            val random = UUID.randomUUID().toString()
            val token = PendingToken(random, stand)

            // Replace the pending request and cancel the previous one
            val pending: PendingRequest?
            synchronized(PendingRegistry.lock) { pending = PendingRegistry.current; PendingRegistry.current = PendingRequest(token, stand, local, 11) }
            // The previous request is swapped out under the lock but cancelled after the lock is
            // released.
            if (pending != null) {
                (pending.sink as CancelHandle).cancel(null)
            }

            service.commitBuffer = random
            service.openScreen(route, random)
            return
        }

        service.openScreen(route)
    }
}
