package ime.session

internal suspend fun ImeController.resetSession(sessionReset: String) {
    // Returns early for any language but the current one, or when the scope check fails.
    if (sessionReset != language.code || !c3.x_2.t(scope)) return
    dictLoaded = false
    activeCandidates = null
    session.resetSession()
    session.engine = null
    session.cachedCandidates()
    resetPendingInput(false)
}
