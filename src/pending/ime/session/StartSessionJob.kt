/*
 * Starts a request by registering a new pending entry under a random key, displacing any earlier
 * entry and completing that one's deferred with null. It then sends the request and either shows
 * suggestions or clears the message. On cancellation or a general failure, the entry is withdrawn
 * only if it still carries this key. Whatever the outcome, the finally step ends loading and
 * restores the original text only while c is still the current request.
 */
package ime.session

import ai.panel.CandidateState
import app.ai.DeferredAction
import app.actions.StatusMessage
import app.ime.CandidateContext
import app.ime.Language
import app.pending.PendingEntry
import app.support.AppUtils
import app.support.InputSource
import app.support.MasterKey
import app.ui3.ActionButton
import java.util.UUID
import java.util.concurrent.CancellationException

internal suspend fun ImeController.startSession(session: InputSource, c: CandidateState, scope: Language, cb: CandidateContext) {
    val startReq = DeferredAction(this, 27, c)
    val candidates = c3.x_2.a()
    val key = UUID.randomUUID().toString()
    val masterKey = MasterKey(key, candidates)
    val oldPending: PendingEntry?
    synchronized(AppUtils.lock) {
        val oldReceiver = AppUtils.pending
        oldPending = oldReceiver
        // The swap happens under the lock, so a concurrent start cannot interleave between reading
        // and replacing the entry.
        AppUtils.pending = PendingEntry(masterKey, candidates, startReq, 11)
    }
    // The displaced entry is completed outside the lock, after the new one is already visible.
    if (oldPending != null) (oldPending.deferred as c3.n_2).a(null)
    sessionToken = key
    try {
        translator.request(session, key)
        val active = candidates.x() as List<Any?>?
        if (active != null && active.isNotEmpty()) {
            clearSessionState()
            retryAction = ActionButton(this, c, active, scope, cb, 2)
            refreshSuggestions(c, active, scope, cb)
        } else {
            c.message = ""
        }
    } catch (e: CancellationException) {
        cancelStartSession(masterKey)
        // Rethrown after cleanup so cancellation still propagates to the caller.
        throw e
    } catch (e: RequestException) {
        c.message = getLocalizedString(2131427418)
        c.status = StatusMessage(0, 6, c.message)
    } catch (e: Exception) {
        cancelStartSession(masterKey)
        failStartSession(c)
    } finally {
        // A superseded request skips this, so it does not overwrite a newer request's view.
        if (currentRequest === c) {
            c.loading = false
            c.restore(c.originalText)
            updateCandidateView()
        }
    }
}

internal suspend fun ImeController.cancelStartSession(masterKey: MasterKey) {
    val id = masterKey.id
    val oldPending: PendingEntry?
    synchronized(AppUtils.lock) {
        val oldReceiver = AppUtils.pending
        // Only drop the pending entry if it still belongs to this key.
        oldPending = oldReceiver?.takeIf { (it.token as MasterKey).id == id }
        // Leaves the entry untouched if another start already replaced it.
        if (oldPending != null) AppUtils.pending = null
    }
    if (oldPending != null) (oldPending.deferred as c3.n_2).a(null)
}

internal suspend fun ImeController.failStartSession(c: CandidateState) {
    c.message = getLocalizedString(2131427416)
}
