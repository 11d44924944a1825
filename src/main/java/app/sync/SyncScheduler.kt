/*
 * Keeps one WebSocket open while enabled and hands its text frames, once parsed as notifications,
 * to the dispatcher. setEnabled either opens a socket through startRequest or cancels any pending
 * retry and closes the socket. handleSocket clears a finished socket and schedules a reconnect on
 * scope with exponential backoff. The fields call, enabled, retryJob and reconnectAttempts are
 * changed in this code only while holding the scheduler's own monitor, which @Synchronized and
 * synchronized(scheduler) both use. The text from tokenProvider serves as the socket URL.
 */
package app.sync

import app.ai.CallRouter
import app.network.LanguageProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SyncScheduler(
    private val scope: CoroutineScope,
    private val tokenProvider: () -> String?,
    private val dispatcher: (SyncNotification) -> Any?,
) {
    /**
     * OkHttp sends a ping every 30 seconds and fails the socket if no pong comes back.
     */
    private val client = OkHttpClient.Builder().apply {
        pingInterval(30L, TimeUnit.SECONDS)
    }.build()
    private var call: WebSocket? = null
    private var enabled = false
    private var retryJob: Job? = null
    /**
     * This count sets the backoff delay, and in this code only disabling resets it.
     */
    var reconnectAttempts = 0

    @Synchronized fun setEnabled(value: Boolean) {
        // When the state is unchanged, a new attempt starts only if enabled, with no socket open
        // and no retry pending.
        if (enabled == value) {
            if (value && call == null && retryJob?.isActive != true) startRequest()
            return
        }
        enabled = value
        if (enabled) startRequest()
        else {
            // The pending retry is cancelled first, so a queued reconnect cannot outlive the
            // disable.
            retryJob?.cancel()
            retryJob = null
            call?.close(1000, null)
            call = null
            reconnectAttempts = 0
        }
    }

    @Synchronized private fun startRequest() {
        // Retries also call this, so it rechecks enabled and refuses to open a second socket.
        if (!enabled || call != null) return
        // A null result skips this attempt, and no retry is scheduled for it.
        val base = tokenProvider() ?: return
        val request = Request.Builder().apply {
            url(base)
            header("X-Ezen-UI-Language", LanguageProvider.defaultDispatcher())
        }.build()
        // Any handleSocket call for this socket waits for the monitor, so it cannot run before
        // call is assigned.
        call = client.newWebSocket(request, CallRouter(1, this))
    }

    /** Hands a message of the socket to the dispatcher when it is a notification. */
    fun onText(text: String) {
        // This runs without the lock, and the dispatcher's return value is discarded.
        parseNotification(text)?.let(dispatcher)
    }

    companion object {
        /** `{"type", "rev", "lang", "origin_device"}`, or null when it is not JSON or its type is not one of [SyncNotification.allowedTypes]. */
        fun parseNotification(text: String): SyncNotification? {
            val obj = runCatching { JSONObject(text) }.getOrNull() ?: return null
            // A missing type gives empty text, which is not an allowed type.
            val type = obj.optString("type")
            if (type !in SyncNotification.allowedTypes) return null
            // A missing rev becomes 0, and a missing lang or origin_device becomes empty text.
            return SyncNotification(type, obj.optLong("rev"), obj.optString("lang"), obj.optString("origin_device"))
        }

        fun handleSocket(scheduler: SyncScheduler, call: WebSocket) {
            synchronized(scheduler) {
                // Only the current socket is cleared, so an old socket finishing late cannot drop
                // a newer connection.
                if (scheduler.call === call) scheduler.call = null
                // When disabled, or when a retry is already pending, nothing is queued, so
                // repeated reports for one failure schedule a single retry.
                if (!scheduler.enabled || scheduler.retryJob?.isActive == true) return
                // Exponential backoff: 1s doubling per attempt, capped at 60s.
                val attempt = scheduler.reconnectAttempts.coerceIn(0, 6)
                // For example, reconnectAttempts 0 waits 1s and 3 waits 8s. From 6 on, 64s is clipped to
                // 60s.
                val delayMillis = minOf(1_000L shl attempt, 60_000L)
                // The count rises before the wait, so the next failure waits twice as long, up to
                // the cap.
                scheduler.reconnectAttempts += 1
                scheduler.retryJob = scheduler.scope.launch {
                    delay(delayMillis)
                    if (!isActive) return@launch
                    // Clearing retryJob before reconnecting matters: this job is still active
                    // here, and an active retryJob would stop a failure of the new socket from
                    // scheduling another retry.
                    synchronized(scheduler) { scheduler.retryJob = null }
                    scheduler.startRequest()
                }
            }
        }
    }
}
