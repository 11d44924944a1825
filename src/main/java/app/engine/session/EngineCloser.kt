/*
 * Shuts down a handle's engine and session, then completes the handle's completion signal, either
 * normally or with any error thrown along the way.
 */
package app.engine.session

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class EngineCloser(private val handle: ModelHandle, private val lexicon: LexiconRegistry) {
    internal suspend fun close() {
        try {
            val engine = handle.state
            try {
                if (engine != null) {
                    // NonCancellable lets shutdown run to the end even if the caller is cancelled.
                    withContext(NonCancellable) { engine.shutdownCoroutine() }
                }
            } finally {
                // Runs even when shutdown throws, so state and session are cleared before the
                // error reaches the completion signal.
                handle.state = null
                val session = handle.session
                handle.session = null
                session?.close()
            }
            handle.completed.complete(Unit)
        } catch (e: Throwable) {
            // Failures complete the handle exceptionally instead of propagating.
            handle.completed.completeExceptionally(e)
        }
    }
}
