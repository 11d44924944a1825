/*
 * Routes socket callbacks by kind: kind 0 treats target as a speech PostJsonContinuation, and any
 * other kind treats it as a SyncScheduler. When the socket opens, flushQueue either replays speech
 * chunks buffered in the session's send queue, under that queue's lock, or resets the scheduler's
 * reconnect count. Failures either post a status string or log and hand the socket to
 * SyncScheduler.handleSocket. The companion's static helpers use neither kind nor target. They
 * cover remembered Compose state, scroll modifiers, item index lookup, database wrapper caching
 * and key forwarding.
 */
package app.ai

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.input.HanjaHandler
import app.keyboard.KeyboardListener
import app.sync.SyncScheduler
import cn.alsano.ime.keyboard.model.KeySpec

class CallRouter(
    val kind: Int,
    val target: Any?,
) {

    fun flushQueue(socket: r3.y_2, response: r3.u_2) {
        when (kind) {
            0 -> {
                if (!(target as PostJsonContinuation).stopped.get()) {
                    val session = target as PostJsonContinuation
                    val queue = session.sendQueue
                    // The invoke result, cast to Boolean, decides whether any buffered chunk is
                    // sent at all.
                    val canStart = SpeechController(session, 0, socket)
                    // The queue's monitor is held across the flag checks, the sends and the flag
                    // updates, so all of them happen under one lock.
                    synchronized(queue) {
                        // A queue that has already failed or flushed is left alone, so a repeated
                        // open does not resend chunks.
                        if (!queue.failed && !queue.flushed) {
                            // Replays the buffered chunks once the socket is open; a failed send aborts the queue.
                            if (canStart.invoke() as Boolean) {
                                val iterator = queue.pending.iterator()
                                var chunk: ByteArray
                                // Chunks are sent in order until one send returns false. With
                                // three chunks where the second fails, the first is sent, the
                                // third is never tried, fail runs, and pending is not cleared.
                                do {
                                    if (!iterator.hasNext()) {
                                        // After every chunk is sent, pending is cleared and
                                        // flushed is set. If an end was requested, a false sendEnd
                                        // still fails the queue.
                                        queue.pending.clear()
                                        queue.flushed = true
                                        if (queue.endPending && !queue.sendEnd()) {
                                            queue.fail()
                                        }
                                        return
                                    }
                                    chunk = iterator.next()
                                } while (queue.sendChunk(chunk))
                                queue.fail()
                                return
                            }
                            // A false result from the check fails the queue without sending
                            // anything.
                            queue.fail()
                        }
                    }
                }
            }

            else -> {
                (target as SyncScheduler).reconnectAttempts = 0
            }
        }
    }

    fun onFailure(webSocket: E3.g_2, e: Exception) {
        when (kind) {
            0 -> {
                val session = target as PostJsonContinuation
                // Status 0 is posted with text looked up by resource id through the session's
                // resolver.
                session.updateStatus(0, session.stringResolver(2131427458))
            }

            else -> {
                Log.d("SyncWs", "同步通道断开:" + e.message)
                SyncScheduler.handleSocket(target as SyncScheduler, webSocket)
            }
        }
    }

    /**
     * onClosePending and onTextSkipped are intentionally empty for every kind.
     */
    fun onClosePending(webSocket: E3.g_2, code: Int, reason: String) {
    }

    fun onTextSkipped(webSocket: E3.g_2, text: String) {
    }

    /**
     * Only kind 1 reacts, by passing the socket to handleSocket, and every other kind ignores the
     * text.
     */
    fun onMessage(webSocket: E3.g_2, text: String) {
        when (kind) {
            1 -> {
                SyncScheduler.handleSocket(target as SyncScheduler, webSocket)
            }

            else -> {
            }
        }
    }

    companion object {
        @JvmStatic
        fun rememberBooleanState(
            interactionSource: q.j_2,
            composer: K.p_2,
        ): K.c0_2 {
            // The state slot is created first, because the effect built next captures it. Each
            // slot holding K.l_2.a is filled once through a0, and later calls reuse the stored
            // object.
            var remembered = composer.G()
            val empty = K.l_2.a
            if (remembered === empty) {
                remembered = K.d_2.L(false, K.W_2.i)
                composer.a0(remembered)
            }
            val state = remembered as K.c0_2
            var effect = composer.G()
            if (effect === empty) {
                effect = q.f_2(interactionSource, state, null)
                composer.a0(effect)
            }
            @Suppress("UNCHECKED_CAST")
            K.d_2.e(composer, effect as Function2<Any?, Any?, Any?>, interactionSource)
            return state
        }

        @JvmStatic
        fun scrollableModifier(
            modifier: W.q_2,
            action: p.v0_2,
            orientation: p.Z_2,
            reverse: Boolean,
            requestFocus: Boolean,
            frameSender: p.m_2,
            keyboardShow: q.j_2,
            composer: K.p_2,
        ): W.q_2 {
            val context = composer.k(AndroidCompositionLocals_androidKt.b) as Context
            // A null config takes the else branch, which uses n.l0_2.f. Otherwise a new n.n_2 is
            // built when f reports a change to either the context or the config, or when the slot
            // is empty.
            val overscrollConfig = composer.k(n.n0_2.a) as n.m0_2?
            val overscroll: n.o0_2
            if (overscrollConfig != null) {
                composer.Q(1586021609)
                val changed = composer.f(context) or composer.f(overscrollConfig)
                var remembered = composer.G()
                if (changed || remembered === K.l_2.a) {
                    remembered = n.n_2(context, overscrollConfig)
                    composer.a0(remembered)
                }
                overscroll = remembered as n.n_2
                composer.p(false)
            } else {
                composer.Q(1586120933)
                composer.p(false)
                overscroll = n.l0_2.f
            }
            val vertical = p.Z_2.Vertical
            // Right-to-left layouts flip the direction of horizontal scrolling.
            return androidx.compose.foundation.gestures.a_2.b(
                modifier.j(if (orientation == vertical) n.z_2.c else n.z_2.b).j(overscroll.a()),
                action,
                orientation,
                overscroll,
                reverse,
                if (composer.k(v0.g0_2.l) as P0.k_2 == P0.k_2.Rtl && orientation != vertical) requestFocus else !requestFocus,
                frameSender,
                keyboardShow,
                null,
            )
        }

        @JvmStatic
        fun areEqualInts(first: Int, second: Int) = first == second

        @JvmStatic
        fun indexOfItem(
            index: Int,
            isSameItem: Any?,
            listener: s.h_2,
        ): Int = if (isSameItem != null && listener.c() != 0) {
            // With index 5 and c() returning 3, the direct check is skipped and d.b searches. If
            // that search gives -1, the original index is returned unchanged.
            if (index < listener.c() && isSameItem == listener.d(index)) {
                index
            } else {
                val found = listener.d.b(isSameItem)
                if (found != -1) {
                    found
                } else {
                    index
                }
            }
        } else {
            // A null item or a c() of zero returns the index without any lookup.
            index
        }

        @JvmStatic
        fun getOrCreateDatabase(
            refHolder: w1.c_2,
            sqLiteDatabase: SQLiteDatabase,
        ): w1.b_2 {
            val database = refHolder.a
            // The cached wrapper is reused only while its d equals the given database. Otherwise a
            // new wrapper replaces it in refHolder.a.
            return if (database == null || database.d != sqLiteDatabase) {
                w1.b_2(sqLiteDatabase).also { refHolder.a = it }
            } else {
                database
            }
        }

        @JvmStatic
        fun sendKey(listener: KeyboardListener, keySpec: KeySpec) {
            (listener as HanjaHandler).handleKeyInput(keySpec, null)
        }
    }
}
