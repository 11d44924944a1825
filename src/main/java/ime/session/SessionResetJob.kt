/*
 * Clears the dictionary flag, engines, cached candidates and pending input, only while the code
 * still matches the current language and the scope is active.
 */
package ime.session

import kotlinx.coroutines.isActive

internal suspend fun ImeController.resetSession(sessionReset: String) {
    if (sessionReset != currentLanguage.code || !scope.isActive) return
    dictLoaded = false
    activeEngine = null
    session.resetSession()
    session.engine = null
    session.clearCachedCandidates()
    resetPendingInput(false)
}
