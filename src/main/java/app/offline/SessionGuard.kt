/*
 * Caches a Session from the session flow and treats it as valid only while it is still the flow's
 * current object and its clockMillis matches the clock reading. refreshSession reconciles the
 * cache: when an update is needed, it pushes null to sessionSink and calls the refresher, then
 * records the session's clockMillis. withSession runs a block against the cached session and
 * rechecks it in finally, throwing LoginException(1) if it changed.
 */
package app.offline

import app.account.Session
import app.core.LoginException
import kotlinx.coroutines.flow.StateFlow

/** 登录会话快照与刷新协调。 */
internal class SessionGuard(
    private val sessions: StateFlow<Session?>,
    private val clock: SaveRollbackLimiter,
    private val sessionSink: MaxOpeningHoursLocalDate,
    private val refresher: SyncTimerCoroutine
) {
    @Volatile
    private var cachedSession: Session? = null

    private var initialized = false

    /**
     * 返回仍与会话流当前值和时钟读数都匹配的缓存 Session，否则返回 null。
     */
    fun currentSession(): Session? {
        val session = cachedSession ?: return null
        if (session !== sessions.value) return null
        return if (clock.invoke() == session.clockMillis) session else null
    }

    suspend fun refreshSession(): Boolean {
        val loadedSession = sessions.value
        if (initialized && cachedSession === loadedSession) {
            return loadedSession != null
        }
        // Example: on the first call, with a loaded session whose clockMillis matches, this is
        // false and the session is recorded without a refresh; once initialized, any change of
        // session forces a refresh.
        val needsUpdate = loadedSession == null || clock.invoke() != loadedSession.clockMillis || initialized
        cachedSession = null
        if (needsUpdate) {
            sessionSink.apply(null)
            refresher.refresh()
        }
        // If the flow changed during the refresh, the cache stays cleared and the call returns
        // false.
        if (sessions.value !== loadedSession) {
            return false
        }
        sessionSink.apply(loadedSession?.clockMillis)
        cachedSession = loadedSession
        initialized = true
        return loadedSession != null
    }

    suspend fun <T> withSession(block: suspend (Session) -> T): T {
        val session = currentSession() ?: throw LoginException(1)
        try {
            return block(session)
        } finally {
            requireSession(session)
        }
    }

    fun requireSession(session: Session) {
        if (currentSession() !== session) throw LoginException(1)
    }
}
